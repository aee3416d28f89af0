import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * A stand-in for the applet's host (a browser and its Java plug-in), which is
 * not served here. It does the host's part and nothing more: the page
 * parameters come from the command line as name=value, the document base is
 * the current folder, showDocument prints the address, and the applet sits in
 * a 600x400 frame: init() and start() when it opens, stop() and destroy() when
 * it closes.
 */
public class CoffeeTalkViewer extends JFrame implements AppletStub, AppletContext {

    public CoffeeTalk applet;
    private HashMap parameters = new HashMap();

    /**
     * Opens the frame and starts the applet in it
     * @param args page parameters as name=value
     */
    public CoffeeTalkViewer(String[] args) {
        super("CoffeeTalk");
        for (int i = 0; i < args.length; i++) {
            int index = args[i].indexOf("=");
            if (index > 0) {
                parameters.put(args[i].substring(0, index), args[i].substring(index + 1));
            }
        }
        applet = new CoffeeTalk();
        applet.setStub(this);
        getContentPane().add(applet);
        setSize(600, 400);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
            }
        });
        applet.init();
        applet.start();
        setVisible(true);
    }

    public static void main(String[] args) {
        new CoffeeTalkViewer(args).setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    public boolean isActive() {
        return isVisible();
    }

    public URL getDocumentBase() {
        try {
            return new File(System.getProperty("user.dir")).toURI().toURL();
        } catch (Exception e) {
            return null;
        }
    }

    public URL getCodeBase() {
        return getDocumentBase();
    }

    public String getParameter(String name) {
        return (String)parameters.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration getApplets() {
        Vector applets = new Vector();
        applets.add(applet);
        return applets.elements();
    }

    public void showDocument(URL url) {
        System.out.println(url);
    }

    public void showDocument(URL url, String target) {
        showDocument(url);
    }

    public void showStatus(String status) {
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator getStreamKeys() {
        return null;
    }
}
