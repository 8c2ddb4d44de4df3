/*
 * Parses a bundled text resource of '#key:value' entries into two parallel vectors in its
 * constructor, and lookup returns the value stored at the index of a case-insensitive key match.
 */
package velrivel;

import java.io.DataInputStream;
import java.util.Vector;

public final class ResourceTable
{
    private Vector keys = new Vector();
    private Vector values = new Vector();
    
    public ResourceTable(String resource)
    {
        String key;
        String value;
        int b;
        DataInputStream in = null;  
		
        try
        {
            // Each byte becomes one char. The key runs from '#' to ':', a newline, '#' or the end,
            // and the value runs to the next '#' with newlines dropped. For '#title:Hello\n#x:1'
            // this stores title with Hello and x with 1.
            b = (in = new DataInputStream(getClass().getResourceAsStream(resource))).read();
            
            while(b != -1)
            {
                key = "";
                value = "";
                for(;b != -1 && b != '#';b = in.read());
                while((b = in.read()) != -1 && b != ':' && b != '\n' && b != '#')
                {
                    key += (char)b;
                }
                if(key.trim().length() > 0)
                {
                    for(b = in.read();b != -1;b =  in.read())
                    {
                        if(b == '#') break;
                        if (b != '\n') value += (char)b;
                    }
                    keys.addElement(key.toLowerCase().trim());
                    values.addElement(value.trim());
                }
            }
        }
        catch(Exception e){}
        finally
        {
        	try
        	{
        		in.close();
        	}
        	catch (Exception e) {}
        }
    }
    
    /**
     * Returns the value of the first matching key, or null when the key is absent or name is null.
     */
    public final String lookup(String name)
    {
        
        try
        {
            return(String)(values.elementAt(keys.indexOf(name.toLowerCase())));
        }
        catch(Exception e)
        {
            return null;
        }
    }
}
