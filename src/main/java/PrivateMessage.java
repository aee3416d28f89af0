/*
 * Window for a one-to-one chat with a single contact, using the parent's connection. Incoming
 * packets arrive through onChatMessage and typed text leaves through sendMessage, which runs from
 * the Send button or from the input area's SEND_MESSAGE event. On both paths text passes through
 * the parent's connection processing before it is shown. The constructor builds and shows the
 * whole window, so no further call is needed after creating it.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class PrivateMessage extends JFrame implements ChatTextArea.ChatListener,
                                                        WindowFocusListener, WindowListener
{
    /**
     * Owner of the connection, the user's own ID, and help and link handling; every method that
     * sends or formats text goes through it.
     */
    private   CoffeeTalk            parent;
    private   ChatTextArea          outputText;
    private   ChatTextArea          inputText;
    private   Contact               fromUser;
    private   JButton               buttonSend;
    private   ChatToolBar           toolbar;
    /**
     * Set when a message arrives while the window lacks focus, and cleared when the window regains
     * focus.
     */
    private   boolean               isNewMessage;


    /**
     * Creates a new Private message window
     **/
    public PrivateMessage(CoffeeTalk _parent, Contact _from)
    {
        super();
        parent = _parent;
        fromUser = _from;
        isNewMessage = false;
        // init needs parent and fromUser already assigned, since it uses the contact's name for
        // the title and parent as the help listener.
        init();
    }

    public void init()
    {
        this.setTitle( ResourceStore.getString("messageFrom") + " " + fromUser.getName() );
        this.setSize( 400, 350 );
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.addWindowFocusListener(this);
        this.addWindowListener(this);

        Container cont = this.getContentPane();
        cont.setLayout(new BorderLayout());

        outputText = new ChatTextArea(this, false);
        outputText.setPreferredSize( new java.awt.Dimension(400, 240));
        outputText.addChatListener(this);


        JScrollPane scroll = new JScrollPane(outputText,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroll.setAutoscrolls(true);
        cont.add(scroll, BorderLayout.CENTER);

        Panel tmp = new Panel(new BorderLayout());

        inputText = new ChatTextArea(this, true);
        inputText.addChatListener(this);
        // Only the input area forwards help requests to the parent.
        inputText.addHelpListener(parent);
        scroll = new JScrollPane(inputText,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.setAutoscrolls(true);
        tmp.add(scroll, BorderLayout.CENTER);

        toolbar = new ChatToolBar(inputText);
        toolbar.setPreferredSize(new Dimension(300, 24));
        toolbar.setFloatable(false);
        tmp.add(toolbar, BorderLayout.NORTH);

        buttonSend = new JButton(ResourceStore.getString("buttonSend"));
        buttonSend.setActionCommand("SendClicked");
        buttonSend.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                sendMessage();
                inputText.requestFocus();
            }
        });

        tmp.add(buttonSend, BorderLayout.AFTER_LINE_ENDS);
        cont.add(tmp, BorderLayout.SOUTH);

        this.getRootPane().setDefaultButton(buttonSend);

        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        this.setLocation((dim.width - 300)/2, (dim.height - 300)/2);
        this.setVisible(true);
        // Focus is requested after setVisible, since a component that is not yet showing cannot
        // take focus.
        inputText.requestFocus();
    }

    public void onChatMessage(Packet packet)
    {
        Message message = (Message)packet;
        String msg = message.getBody();

        // The raw body is formatted with the sender's address before display; sendMessage uses the
        // same call to format the user's own messages with the user ID.
        String tmp = parent.connect.processIncomming(message.getFrom(), msg);
        outputText.append(tmp);

        if (!this.hasFocus())
        {
            isNewMessage = true;
            invalidate();
        }
    }

    /**
     * Listener handle for sending text (type 1) and links (type 2)
     **/
    public void handleChat( ChatTextArea text, int type, Object obj )
    {
        switch ( type )
        {
            case ChatTextArea.SEND_MESSAGE:
                sendMessage();
                break;
            case ChatTextArea.LINK_CLICKED:
                // Link clicks are handed unchanged to the parent, so links open the same way as in
                // the parent's own window.
                parent.handleChat(text, type, obj);
                break;
            default:
                break;
        }
    }

    public void sendMessage()
    {
        Message packet = new Message();
        String message = parent.connect.processOutgoing( inputText.getText() );

        // The sender is the room address with the user ID as the resource, while the recipient is
        // the contact's full jid.
        packet.setFrom(parent.connect.room.getRoom() + "/" + parent.userID);
        packet.setTo(fromUser.jid);
        packet.setBody(message);
        packet.setType(Message.Type.CHAT);
        parent.connect.connect.sendPacket(packet);
        // The input is cleared only after the packet is sent, and the echoed copy uses the
        // processed text, so the local view shows what was actually sent.
        inputText.clear();
        outputText.append(parent.connect.processIncomming(parent.userID, message));
    }

    public void windowLostFocus(WindowEvent evt)
    {
    }

    public void windowGainedFocus(WindowEvent evt)
    {
        if (isNewMessage)
        {
            isNewMessage = false;
        }
    }

    public void windowClosing(WindowEvent evt)
    {
        // Both areas are emptied on close; with DISPOSE_ON_CLOSE the window is then released
        // rather than just hidden.
        outputText.clear();
        inputText.clear();
    }

    public void windowClosed(WindowEvent evt){}
    public void windowDeactivated(WindowEvent evt){}
    public void windowDeiconified(WindowEvent evt){}
    public void windowIconified(WindowEvent evt){}
    public void windowOpened(WindowEvent evt){}
    public void windowActivated(WindowEvent evt){}
}
