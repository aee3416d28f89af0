/*
 * Gives the JUnit tests a live XMPP server and helpers that drive CoffeeTalk through its viewer.
 * The server starts at most once per JVM, on port 5222, with four registered accounts. Each test
 * then opens viewers and plain Smack connections, which are recorded per test instance and closed
 * after the test. Helpers poll with waitUntil, read private fields through reflection, fake mouse
 * and key input by dispatching events directly, and answer modal dialogs from a second thread.
 * Every wait gives up after about 10 seconds with a JUnit failure.
 */
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.BeforeClass;

/**
 * Starts Prosody from stubs/ once for all the tests, and CoffeeTalk the way the
 * program is started: through CoffeeTalkViewer with page parameters.
 */
public abstract class CoffeeTalkTestCase {

    /**
     * Static, so one server process serves every test class; startServer returns early once it is
     * set, although JUnit calls it for each subclass.
     */
    private static Process server;
    /**
     * Appended to each room name so that two rooms made in the same millisecond still differ.
     */
    private static int rooms = 0;
    /**
     * Viewers and connections opened by the current test. JUnit builds a new instance for each
     * test, so these start empty every time and closeAll sees only that test's objects.
     */
    private Vector viewers = new Vector();
    private Vector connections = new Vector();

    /**
     * Polled by waitUntil. A throw ends the wait with that exception instead of being retried.
     */
    public interface Condition {
        boolean holds() throws Exception;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        if (server != null) {
            return;
        }
        new File("target/prosody").mkdirs();
        String[] users = {"alice", "bob", "carol", "dave"};
        // Registers each test account on host localhost with the same password. Each prosodyctl
        // run finishes before the next starts, so all four accounts exist before the server
        // starts; their output goes to the test console.
        for (int i = 0; i < users.length; i++) {
            new ProcessBuilder("prosodyctl", "--config", "stubs/prosody.cfg.lua", "register", users[i], "localhost", "secret")
                .inheritIO().start().waitFor();
        }
        // -F keeps the server in the foreground so this Process stays tied to it; its output and
        // errors go together to target/prosody.log.
        server = new ProcessBuilder("prosody", "--config", "stubs/prosody.cfg.lua", "-F")
            .redirectErrorStream(true).redirectOutput(new File("target/prosody.log")).start();
        // Stops the server when the JVM exits, since the one process has to outlive every test
        // class.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                server.destroy();
            }
        });
        // The server counts as ready once a plain TCP connection to 5222 succeeds; a refused
        // connection counts as not yet.
        waitUntil(new Condition() {
            public boolean holds() {
                try {
                    new Socket("localhost", 5222).close();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }

    @After
    public void closeAll() {
        // Sending WINDOW_CLOSING runs the viewer's listener, which stops and destroys the applet;
        // the frame's close operation then disposes the window.
        for (int i = 0; i < viewers.size(); i++) {
            CoffeeTalkViewer viewer = (CoffeeTalkViewer)viewers.elementAt(i);
            viewer.dispatchEvent(new WindowEvent(viewer, WindowEvent.WINDOW_CLOSING));
        }
        for (int i = 0; i < connections.size(); i++) {
            ((XMPPConnection)connections.elementAt(i)).close();
        }
    }

    /** @return a room that no other test uses */
    protected static String newRoom() {
        return "room" + System.currentTimeMillis() + "-" + (rooms++) + "@conference.localhost";
    }

    /** Starts CoffeeTalk with these page parameters */
    protected CoffeeTalk start(String[] params) {
        // The viewer's constructor calls init and start and shows the frame before returning, so
        // the applet is already running when it is returned.
        CoffeeTalkViewer viewer = new CoffeeTalkViewer(params);
        viewers.add(viewer);
        return viewer.applet;
    }

    /** Starts CoffeeTalk as user (nickname the same) in room, and waits until it has joined */
    protected CoffeeTalk join(String user, String room, String extra) throws Exception {
        // Parameters are one space-separated string split into name=value tokens. trim drops the
        // trailing space when extra is empty. An extra token that repeats a name, such as
        // nickname=, replaces the earlier value because the viewer keeps parameters in a map.
        final CoffeeTalk applet = start(("server=localhost port=5222 classroom=" + room + " userid=" + user
            + " userpass=secret nickname=" + user + " " + extra).trim().split(" "));
        // An enabled Send button is the sign that the applet has joined the room.
        waitUntil(new Condition() {
            public boolean holds() {
                return ((JButton)field(applet, "buttonSend")).isEnabled();
            }
        });
        return applet;
    }

    /** Logs a plain Smack connection in as user */
    protected XMPPConnection login(String user) throws Exception {
        XMPPConnection connection = new XMPPConnection("localhost", 5222);
        // Recorded before login, so closeAll also closes a connection whose login throws.
        connections.add(connection);
        connection.login(user, "secret");
        return connection;
    }

    /** Joins room with a plain Smack connection, once its owner has configured it */
    protected static MultiUserChat plainJoin(XMPPConnection connection, String room) throws Exception {
        final MultiUserChat chat = new MultiUserChat(connection, room);
        // The nickname is the local part of the logged-in user: dave@localhost/resource gives
        // dave.
        final String nick = StringUtils.parseName(connection.getUser());
        // The join is retried every 100 ms because the server refuses joins to a new room until
        // its owner has configured it; any exception counts as not yet.
        waitUntil(new Condition() {
            public boolean holds() {
                try {
                    chat.join(nick);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        });
        return chat;
    }

    /** Answers the next modal dialog: a colour chooser with red, text fields with text; then OK */
    protected static void answerDialog(final String text) {
        // Runs on its own thread because the dialog is modal and blocks the call that opens it.
        // This thread must therefore be started before that call, and it finds the dialog by
        // polling.
        new Thread() {
            public void run() {
                try {
                    final Window[] dialog = new Window[1];
                    waitUntil(new Condition() {
                        public boolean holds() {
                            // Scans all windows for a showing modal Dialog; if several are
                            // showing, the last one in the array is kept.
                            Window[] windows = Window.getWindows();
                            for (int i = 0; i < windows.length; i++) {
                                if (windows[i] instanceof Dialog && ((Dialog)windows[i]).isModal() && windows[i].isShowing()) {
                                    dialog[0] = windows[i];
                                }
                            }
                            return dialog[0] != null;
                        }
                    });
                    // A dialog with a colour chooser gets red and text is not used; any other
                    // dialog gets the text in every text field.
                    Vector choosers = find(dialog[0], JColorChooser.class);
                    if (choosers.isEmpty()) {
                        Vector fields = find(dialog[0], JTextField.class);
                        for (int i = 0; i < fields.size(); i++) {
                            ((JTextField)fields.elementAt(i)).setText(text);
                        }
                    } else {
                        ((JColorChooser)choosers.elementAt(0)).setColor(Color.red);
                    }
                    // Clicks every button labelled OK, which closes the dialog and releases the
                    // thread blocked on it.
                    Vector buttons = find(dialog[0], JButton.class);
                    for (int i = 0; i < buttons.size(); i++) {
                        if (((JButton)buttons.elementAt(i)).getText().equals("OK")) {
                            ((JButton)buttons.elementAt(i)).doClick();
                        }
                    }
                } catch (Exception e) {
                    // Errors on this thread are only printed. The test notices them only when the
                    // expected result fails to appear.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /** @return the components of a class inside a container */
    protected static Vector find(Container container, Class type) {
        // Depth-first search through every nested container. Swing components are Containers
        // themselves, so a match's own children are searched too.
        Vector found = new Vector();
        Component[] components = container.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (type.isInstance(components[i])) {
                found.add(components[i]);
            }
            if (components[i] instanceof Container) {
                found.addAll(find((Container)components[i], type));
            }
        }
        return found;
    }

    /** Clicks a component the way the mouse does */
    protected static void click(Component component) {
        // Dispatched straight to the component on the calling thread, not through the event queue,
        // so listeners have run when it returns: one click of button 1 at (1,1).
        component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
    }

    /** Types Enter, with modifiers, in a text area */
    protected static void enter(Component component, int modifiers) {
        // A KEY_TYPED event must carry VK_UNDEFINED as its key code. The char is a newline, and
        // modifiers such as CTRL_DOWN_MASK are passed on.
        component.dispatchEvent(new KeyEvent(component, KeyEvent.KEY_TYPED, 0, modifiers, KeyEvent.VK_UNDEFINED, '\n'));
    }

    /** @return the text that the applet's chat area shows, read once no message is half inserted */
    protected static String chat(CoffeeTalk applet) throws Exception {
        final Document document = ((ChatTextArea)field(applet, "incomming")).getDocument();
        final String[] text = new String[1];
        // For an AbstractDocument, render runs the reader under the read lock, so the text is
        // never read while a message is being inserted.
        document.render(new Runnable() {
            public void run() {
                try {
                    text[0] = document.getText(0, document.getLength());
                } catch (BadLocationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return text[0];
    }

    /** Waits until the applet's chat area shows text */
    protected static void waitForChat(final CoffeeTalk applet, final String text) throws Exception {
        waitUntil(new Condition() {
            public boolean holds() throws Exception {
                // Matches a substring of the plain text, so markup in the chat's HTML does not
                // count.
                return chat(applet).indexOf(text) >= 0;
            }
        });
    }

    /** Waits until the applet's roster holds jid */
    protected static Contact waitForContact(final CoffeeTalk applet, final String jid) throws Exception {
        waitUntil(new Condition() {
            public boolean holds() {
                // Contacts are keyed by the occupant's full room JID, room@service/nickname.
                return applet.roster.getContact(jid) != null;
            }
        });
        return applet.roster.getContact(jid);
    }

    protected static Object field(Object object, String name) {
        try {
            // getDeclaredField looks only at the object's own runtime class, not its superclasses,
            // and also finds private fields. Any failure, such as a wrong name, becomes a
            // RuntimeException.
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected static void waitUntil(Condition condition) throws Exception {
        // 100 tries with 100 ms sleeps come to about 10 seconds. The condition is checked before
        // the first sleep, so one that already holds returns at once.
        for (int i = 0; i < 100; i++) {
            if (condition.holds()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("waited 10 seconds in vain");
    }
}
