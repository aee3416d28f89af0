/*
 * Loads and holds, as one shared instance, the UI text bundle for a locale plus the toolbar,
 * moderator and smiley icons, all fetched once when the constructor runs. Callers must run create
 * before getInstance or getString return anything useful, since both read the static instance
 * field. On one JVM vendor the text comes from properties files fetched relative to the document
 * base URL; elsewhere it comes from the standard bundle lookup.
 */
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;

public class ResourceStore
{
    /**
     * Stays null until create runs; getInstance and getString depend on it.
     */
    private static ResourceStore instance = null;     // The instance of ResourceStore

    /**
     * On the manual-loading path this is filled by the first of three fallbacks that succeeds.
     */
    public ResourceBundle languageResources;          // The language-specific resources
    public URL documentBase;                          // The web-server base URL
    public Locale currentLocale;                      // Holds the current Locale

    public ImageIcon imgCut;                          // Cut image
    public ImageIcon imgCopy;                         // Copy image
    public ImageIcon imgPaste;                        // Paste image
    public ImageIcon imgLink;                         // Link image
    public ImageIcon imgImage;                        // Insert image link image
    public ImageIcon imgBold;                         // Bold text image
    public ImageIcon imgItalic;                       // Italic text image
    public ImageIcon imgUnderline;                    // Underlined text image
    public ImageIcon imgFontForeground;               // Change text foreground image
    public ImageIcon imgFontBackground;               // Change text background image

    public ImageIcon imgModerator;                    // Moderator image

    public Vector imgSmileys;                         // Smiley images


    private ResourceStore(URL _documentBase, Locale _currentLocale)
    {
        ClassLoader resourceLoader = this.getClass().getClassLoader();

        documentBase = _documentBase;
        currentLocale = _currentLocale;

        // On Netscape's Java VM the property files are loaded manually
        if (System.getProperty("java.vendor").equals("Netscape Communications Corporation"))
            getResourcePropertiesFile();
        else
            languageResources = ResourceBundle.getBundle("resources/ctresource", currentLocale);

        // Create image icons
        imgCut             = new ImageIcon(resourceLoader.getResource("images/ed_cut.gif"));
        imgCopy            = new ImageIcon(resourceLoader.getResource("images/ed_copy.gif"));
        imgPaste           = new ImageIcon(resourceLoader.getResource("images/ed_paste.gif"));
        imgLink            = new ImageIcon(resourceLoader.getResource("images/ed_anchor.gif"));
        imgImage           = new ImageIcon(resourceLoader.getResource("images/ed_image.gif"));
        imgBold            = new ImageIcon(resourceLoader.getResource("images/ed_format_bold.gif"));
        imgItalic          = new ImageIcon(resourceLoader.getResource("images/ed_format_italic.gif"));
        imgUnderline       = new ImageIcon(resourceLoader.getResource("images/ed_format_underline.gif"));
        imgFontForeground  = new ImageIcon(resourceLoader.getResource("images/ed_color_fg.gif"));
        imgFontBackground  = new ImageIcon(resourceLoader.getResource("images/ed_color_bg.gif"));

        // Create moderator image
        imgModerator       = new ImageIcon(resourceLoader.getResource("images/moderator.gif"));

        // Create smiley images
        imgSmileys = new Vector();
        // Loads sixteen files, numbered from 1, so i+1 turns index 0 into smiley1.gif and 15 into
        // smiley16.gif.
        for (int i=0; i<16; i++)
        {
            // Every smiley is given the same match pattern and the same ":-)" replacement text.
            imgSmileys.addElement(new Smiley(resourceLoader.getResource("images/smiley"+Integer.toString(i+1)+".gif"), "(:\\)|:-\\))", ":-)"));
        }
    }

    // Create an instance of ResourceStore
    public static ResourceStore create(URL _documentBase, Locale _currentLocale)
    {
        // Only the first call builds the store; later calls return it and their arguments are
        // ignored.
        if (instance == null)
            instance = new ResourceStore(_documentBase, _currentLocale);
        return instance;
    }

    // Get the instance of ResourceStore
    public static ResourceStore getInstance()
    {
        // Returns null if create has not been called yet.
        return instance;
    }

    // Load and create the language-specific resources from a .properties file
    private void getResourcePropertiesFile()
    {
        InputStream resourceFile;
        System.out.println("Netscape Java VM detected.");

        try
        {
            // The full locale is tried first, so a locale with language "de" and country "CH"
            // requests resources/ctresource_de_CH.properties resolved against documentBase.
            resourceFile = (new URL(documentBase, "resources/ctresource_"+currentLocale.getLanguage()+"_"+currentLocale.getCountry()+".properties")).openStream();
            languageResources = new PropertyResourceBundle(resourceFile);
            resourceFile.close();
        } catch (Exception e) { }

        if (languageResources == null)
        {
            try
            {
                // The second attempt drops the country, requesting
                // resources/ctresource_de.properties in the same example.
                resourceFile = (new URL(documentBase, "resources/ctresource_"+currentLocale.getLanguage()+".properties")).openStream();
                languageResources = new PropertyResourceBundle(resourceFile);
                resourceFile.close();
            } catch (Exception e) { }
        }

        if (languageResources == null)
        {
            // The last fallback uses the standard bundle lookup on the class path rather than the
            // document base URL.
            languageResources = ResourceBundle.getBundle("resources/ctresource_en", currentLocale);
        }
    }

    // Attempts to find the specified resource and return the value for the specified entry
    public static String getString(String resourceKey)
    {
        String resourceStorage;

        try
        {
            // If the key is missing, or create was never called so instance is null, the exception
            // is caught below.
            resourceStorage = instance.languageResources.getString(resourceKey);
        }
        catch (Exception e)
        {
            System.out.println("Error loading resource string: "+resourceKey);
            // Wrapping the key in brackets, such as "[menu.cut]", keeps the UI working and makes a
            // missing string visible on screen.
            resourceStorage = "["+resourceKey+"]";
        }
        return resourceStorage;
    }

    // Smiley image class
    public class Smiley extends ImageIcon
    {
        /**
         * Pattern text to be matched in chat input; strReplaceWith is the text paired with it.
         */
        public String strReplace;
        public String strReplaceWith;

        /**
         * As an inner class, a Smiley can only be built from code that has a ResourceStore
         * instance, as the constructor loop does.
         */
        public Smiley(URL location, String _strReplace, String _strReplaceWith)
        {
            super(location);
            strReplace = _strReplace;
            strReplaceWith = _strReplaceWith;
        }
    }
}
