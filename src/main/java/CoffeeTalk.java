import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jivesoftware.smack.XMPPConnection;

/**
 * The main applet that shows a multi-user chat room and sends messages to it.
 */ 
public class CoffeeTalk extends JApplet implements ListSelectionListener, ChatTextArea.ChatListener, ChatTextArea.HelpListener {

    public Locale currentLocale;
    public ResourceStore resources;
    public static String APPLET_VERSION = "0.1";
    public Connection connect;
    public HashMap privateChats;
    private JButton buttonSend;
    private JButton buttonPrivateMsg;
    private Choice choicePresence;
    private ChatTextArea incomming;
    private ChatTextArea outgoing;
    private ChatToolBar toolbar; //for font formatting, etc.
    public RosterList roster;
    public String userID;
    public String userPassword;
    public String nickName;
    public String serverName;
    public int serverPort;
    public String roomName;
    public boolean isDebugging;
    public boolean isModerator;
    private final String backgroundParam = "background";
    private final String foregroundParam = "foreground";
    private final String debugParam = "debug";
    private final String languageParam = "language";
    private final String countryParam = "country";
    private final String serverParam = "server";
    private final String portParam = "port";
    private final String roomParam = "classroom";
    private final String userIDParam = "userid";
    private final String userPassParam = "userpass";
    private final String nickNameParam = "nickname";
    private final String moderatorParam = "moderator";
    private final String defaultBackground = "C0C0C0"; //Default gray color
    private final String defaultForeground = "000000"; //Black
    private final int defaultPort = 5222;
    

    /**
     * Parameters are read first because initForm looks up button labels in resources, and the
     * debug flag reaches the library before the connection thread creates an XMPPConnection. When
     * user ID, password or server is missing or empty, no Connection is made: connect stays null
     * and the send button stays disabled.
     */
    public void init() {
        this.usePageParams();
        this.initForm();
        XMPPConnection.DEBUG_ENABLED = isDebugging;
        if (userID == null || userPassword == null || serverName == null ||
                userID.equals("")|| userPassword.equals("") || serverName.equals("")) {
            //parameters are missing
        } else {
            printDebug("Connecting");
            connect=new Connection(this, serverName, serverPort, roomName, userID, userPassword, nickName);
            nickName = connect.nickName; //the nick it joins as: the user ID when none was given
            connect.start();
        }
    }

    /**
     * Initializes the user interface components 
     */
    void initForm() {
        try {
            //Using System LAF
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            printDebug ("Could not create look and feel: " + e.getMessage());
        }
        // Tooltips use heavyweight popups so they are not hidden behind the AWT Panel holding the
        // roster.
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
        Container contentPane = this.getContentPane();
        // With no layout manager, every component is placed by setBounds below on a 600 by 400
        // grid. The chat is 478 wide and the roster 120 wide in the top 300 pixels. The toolbar
        // and private-message button share the 25-pixel row below. Last comes the 75-pixel input
        // area, with a 75 by 75 send button at x 525.
        contentPane.setLayout(null);
        contentPane.setBackground(Color.LIGHT_GRAY);
        contentPane.setForeground(Color.black);
        Insets insets = contentPane.getInsets(); //border sizes of the content pane
        //incomming chat text
        incomming = new ChatTextArea(this.getFrame(), false);
        incomming.addChatListener(this);
        JScrollPane area = new JScrollPane(incomming, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        area.setAutoscrolls(true);
        contentPane.add(area);
        area.setBounds(0, insets.top, 478,300);
        Panel p = new Panel();
        p.setLayout(new BoxLayout(p,BoxLayout.PAGE_AXIS));
        roster = new RosterList(this);
        roster.addListSelectionListener(this); //enables the private message button
        area = new JScrollPane(roster, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        area.setAutoscrolls(false);
        p.add(area);
        contentPane.add(p);
        p.setBounds(480, insets.top, 120, 300);
        buttonPrivateMsg = new JButton(resources.getString("buttonPrivateMsg"));
        buttonPrivateMsg.setActionCommand("PrivateMsgClicked");
        buttonPrivateMsg.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) { 
                buttonPrivateMsgClicked(e);
            } 
        });
        buttonPrivateMsg.setEnabled(false);
        contentPane.add(buttonPrivateMsg);
        buttonPrivateMsg.setBounds(480,insets.top+300,120,25);
        //outgoing text area
        outgoing = new ChatTextArea(this.getFrame(), true);
        outgoing.addChatListener(this);
        outgoing.addHelpListener(this);
        area = new JScrollPane(outgoing, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        area.setAutoscrolls(true);
        contentPane.add(area);
        area.setBounds(0, insets.top+325, 525,75);
        toolbar = new ChatToolBar(outgoing);
        toolbar.setFloatable(false);
        contentPane.add(toolbar);
        toolbar.setBounds(0, insets.top+300, 480,25);
        //send button
        buttonSend = new JButton(resources.getString("buttonSend"));
        buttonSend.setActionCommand("SendClicked");
        buttonSend.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                buttonSendClicked(e);
            }
        });
        this.getRootPane().setDefaultButton(buttonSend);
        // Stays disabled until handleConnected. handleChat and buttonSendClicked both check it to
        // tell whether a connection exists.
        buttonSend.setEnabled(false);
        contentPane.add(buttonSend);
        buttonSend.setBounds(525, insets.top+325, 75, 75);
         
        // With a top and bottom inset of 0 the pane is 600 by 400, ending at the bottom edge of
        // the input area.
        contentPane.setSize(600, 400 + insets.top + insets.bottom);
    }

    /**
     * A locale is built only when both language and country are given; one alone falls back to the
     * system default. Resources are loaded here, before initForm reads any label.
     */
    private void usePageParams() {
        //locale from the page, otherwise the system default
        if (this.getParameter(countryParam) != null &&
                this.getParameter(languageParam) != null) {
            currentLocale = new Locale(this.getParameter(languageParam), this.getParameter(countryParam));
        } else {
            currentLocale = Locale.getDefault();
        }
        resources = ResourceStore.create(this.getDocumentBase(), currentLocale);
        
        String background;
        String foreground;

        background = this.getParameter(backgroundParam);
        foreground = this.getParameter(foregroundParam);

        // Null or empty values leave the inherited colour. stringToColor throws on fewer than six
        // characters or on non-hex digits.
        if (background != null && !background.equals("")) {
            this.setBackground(this.stringToColor(background));
        } 

        if (foreground != null && !foreground.equals("")) {
            this.setForeground(this.stringToColor(foreground));
        }

        try {
            // A missing parameter gives null, and the resulting exception is what sets false here;
            // the moderator flag below works the same way.
            isDebugging = getParameter(debugParam).equalsIgnoreCase("true");
        } catch (Exception e) {
            isDebugging = false;
        }

        printDebug( "CoffeeTalk Applet Version " + APPLET_VERSION );

        //load properties from page
        serverName = getParameter(serverParam);
        serverPort = defaultPort;
        if (getParameter(portParam) != null) {
            try {
                // A non-numeric port falls back to 5222 instead of stopping start-up.
                serverPort = Integer.valueOf(getParameter(portParam)).intValue();
            } catch (Exception e) {
                serverPort = defaultPort;
            }
        }   

        roomName = "";
        if (getParameter(roomParam) != null) {
            try {
                roomName = getParameter(roomParam);
            } catch (Exception e) {
                roomName = "";
            }
        }   
        
        userID = null;
        try {
            userID = getParameter(userIDParam);
        } catch (Exception e) {
            //do nothing, use default
        }
        userPassword = null;
        try {
            userPassword = getParameter(userPassParam);
        } catch (Exception e) {
            //do nothing, use default
        }
        // Left null when absent, and Connection then joins with the user ID as nick.
        nickName = null;
        try {
            nickName = getParameter(nickNameParam);
        } catch (Exception e) {
            nickName = userID;
        }
        try {
            isModerator = getParameter(moderatorParam).equalsIgnoreCase("true");
        } catch (Exception e) {
            isModerator = false;
        }
    }


    /**
     * Sending is ignored until the send button is enabled, because connect and its room exist only
     * once connected. Link data is cast to URL; a failed cast or a context that will not open it
     * is only logged.
     */
    public void handleChat(ChatTextArea source, int type, Object data) {
        switch (type) {
            case ChatTextArea.SEND_MESSAGE: //Sending chat message
                if (buttonSend.isEnabled()) { //only once connected
                    this.sendMessage();
                }
                break;
            case ChatTextArea.LINK_CLICKED: //recieved a link
                try {
                    this.getAppletContext().showDocument((URL)data,"_blank");
                } catch (Throwable t) {
                    printDebug("Bad link." + t.getMessage());
                } 
                break;
            default:
                //do nothing
        }
    }
    
    public void handleHelp(Object url) {
        //Requesting help
        try {
            this.getAppletContext().showDocument((URL) url,"_blank");
        } catch (Throwable t) {
            printDebug("Help link failed: " + t.getMessage());
        } 
    }
    
    /**
     * Sends the message and returns focus to the user
     */
    private void buttonSendClicked(java.awt.event.MouseEvent e)
    {
        if (!buttonSend.isEnabled()) { //a disabled button still hears the mouse: not connected yet
            return;
        }
        buttonSend.setEnabled(false);
        this.sendMessage();
        buttonSend.setEnabled(true);
        outgoing.requestFocus(); //Returns focus for typing
    }

    /**
     * Shows a private message window for chatting to one user
     */
    private void buttonPrivateMsgClicked(java.awt.event.MouseEvent e) {
        if (buttonPrivateMsg.isEnabled()) { //double checking
            this.privateMessage(null);
        }
    }
    
    /**
     * Opens a private message window
     * @param contact to open to
     * @return the created PrivateMessage
     */
    public PrivateMessage privateMessage(Contact contact) {
        // A null contact means the roster selection. valueChanged enables the button only when a
        // contact other than the user's own nick is selected.
        if (contact == null) { //find the selected contact
            contact = (Contact)roster.getSelectedValue();
        }
        return connect.openPrivateChat(contact);
    }
    
    /**
     * Enables private chat button when selected in roster and not the current user
     */
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) { //only the final selection
            if (roster.getSelectedIndex()== -1) { //disable if people are unselected
                buttonPrivateMsg.setEnabled(false);
            } else if (((Contact)roster.getSelectedValue()).nick.equals(nickName)) { 
                buttonPrivateMsg.setEnabled(false);
            } else {
                buttonPrivateMsg.setEnabled(true);
            }
        }
    }
    
    /**
     * Called from the connection thread, and only after the room has been joined.
     */
    public void handleConnected() {
        outgoing.setText("[Type your messages here]");
        outgoing.requestFocus();
        outgoing.selectAll(); //selects the hint text so typing replaces it
        buttonSend.setEnabled(true); //Wait until connected
    }

    /**
     * connect is null when start-up parameters were missing.
     */
    public void destroy() {
        //closes the connection
        printDebug("Destroying");
        if (connect != null) {
            connect.stop();
        }
    }
    
    public void sendMessage() { //Gets the text and sends it to the thread
        connect.sendMessage(outgoing.getText()); //Outgoing text is filtered in here
        outgoing.clear();
    } 
    
    public void printMessage(String message) { 
        //called by the thread
        incomming.append(message);
    }

    /**
     * Prints debugging information
     * @param debug message to post
     */
    public void printDebug(String debug) {
        if (isDebugging) {
            System.out.println(debug);
        }
    }
    
    /**
     * Generates a Color object representing the RGB values in text
     * @param hex - String containing a hexadecimal description (e.g., "cc00cc")
     * @return a Color object
     */
    private Color stringToColor(String hex) {
        // Reads the first six characters as rr, gg, bb pairs: "cc00cc" gives 204, 0, 204.
        // Characters after the sixth are ignored.
        int red = Integer.decode("0x" + hex.substring(0, 2)).intValue();
        int green = Integer.decode("0x" + hex.substring(2, 4)).intValue();
        int blue = Integer.decode("0x" + hex.substring(4, 6)).intValue();
        
        return new Color(red, green, blue);
    }

    /**
     * Returns the parameters this applet takes.
     *
     * @return the parameter strings.
     */
    public String[][] getParameterInfo() {
        String[][] info = {
            {backgroundParam, "String", "Background color, format \"rrggbb\""},
            {foregroundParam, "String", "Foreground color, format \"rrggbb\""},
        };
        
        return info;
    }
    
    public Frame getFrame() {
        Frame frame = null;
        Container c = this;
        
        // Walks up the container chain to the nearest Frame so dialogs get an owner. When there is
        // none, each call returns a new Frame that is never shown.
        while (c != null && !(c instanceof Frame)) {
            c = c.getParent();
        }
        
        if (c == null) {
            frame = new Frame();
        } else {
            frame = (Frame)c;
        }
        
        return frame;
        
    }
    
}
