/*
 * java.util.Random subclass adding only a public no-argument constructor.
 */
package velrivel;

import java.util.Random;

final class RandomSource extends Random
{
    public RandomSource()
    {
        super();
    }
}
