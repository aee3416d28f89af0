import java.net.URL;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.ImageView;

/**
 * An ImageView that loads "smiley:N" as smiley image N and reads any other
 * image address against the applet's document base
 */
public class RelativeImageView extends ImageView
{
    /**
     * Creates a new view for an IMG element
     * @param elem Element
     */
    public RelativeImageView(Element elem)
    {super(elem);}

    /**
     * @return URL of the image, or null if the address can't be read
     */
    public URL getImageURL()
    {
        String src = (String)getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
        if (src == null)
            return null;

        try
        {
            if (src.startsWith("smiley:"))
                return getClass().getClassLoader().getResource(
                    "images/smiley" + (Integer.parseInt(src.substring(7)) + 1) + ".gif");
            return new URL(ResourceStore.getInstance().documentBase, src);
        }
        catch (Exception e)
        { return null; }
    }
}
