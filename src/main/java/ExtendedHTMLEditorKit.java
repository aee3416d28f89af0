import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * An extended EditorKit used to override the createDefaultDocument method,
 * so that new documents get a copy of the kit's stylesheet.
 */

public class ExtendedHTMLEditorKit extends HTMLEditorKit
{
    private ResourceStore resources;

    /**
     * Extends HTMLFactory to add in our RelativeImages rather than the
     * default ImageView
     */
    public ViewFactory getViewFactory()
    { return new HTMLFactoryExtended(); }

    /**
     * Creates a new HTMLDocument with the same CSS style sheet
     */
    public Document createDefaultDocument()
    {
        StyleSheet styles = getStyleSheet();
        // A fresh sheet linking the kit's sheet, so rules added to one document don't leak into
        // the kit or into other documents.
        StyleSheet ss = new StyleSheet();

        ss.addStyleSheet(styles);

        ExtendedHTMLDocument doc = new ExtendedHTMLDocument(ss);
        doc.setParser(getParser());
        // During loading, the parser hands over content in batches of 100 tokens.
        doc.setAsynchronousLoadPriority(4);
        doc.setTokenThreshold(100);
        return doc;
    }

    /**
     * Extends HTMLFactory to replace the Image views to our RelativeImages
     * which changes the behavior in loading the image files
     */
    public static class HTMLFactoryExtended extends HTMLFactory implements ViewFactory{
        public View create(Element elem)
        {
            Object o = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
            if (o instanceof HTML.Tag)
            {
                HTML.Tag kind = (HTML.Tag) o;
                // Only IMG elements get RelativeImageView. Every other element uses the standard
                // HTML views.
                if (kind == HTML.Tag.IMG)
                { return new RelativeImageView(elem); }
            }
            return super.create(elem);
        }
    }
}
