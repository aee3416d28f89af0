import java.awt.Color;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.DefaultParticipantStatusListener;
import org.jivesoftware.smackx.muc.DefaultUserStatusListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.SubjectUpdatedListener;
import org.jivesoftware.smackx.packet.MUCUser;

/**
 *Connection holds the connection to the server\room
 *@see MultiUserChat
 *@see Packet
 */
public class Connection implements Runnable {
    public String serverName;
    public int serverPort;
    public CoffeeTalk parent;
    public MultiUserChat room;
    public XMPPConnection connect;
    public HashMap privateChats; //Keeps track of people you are in a private chat with
    public String userID;
    public String userPassword;
    public String nickName;
    public String roomName;
    private Thread connectionThread = null;

    /**
     * Constructs a Connection at the given address
     * @param parent CoffeeTalk class
     * @param server server address
     * @param port socket port
     * @param roomName room to connect to
     * @param user user ID to connect as
     * @param password password for primary account
     * @param name desired nickname
     */
    public Connection(CoffeeTalk parent, String server, int port, String roomName, String user, String password, String name) {
        this.parent = parent;
        this.serverName = server;
        this.serverPort = port;
        this.userID = user;
        this.userPassword = password;
        this.roomName = roomName;
        // A null or empty nickname means joining under the user ID.
        if (name != null && name.length() > 0) {
            this.nickName = name;
        } else {
            this.nickName = this.userID;
        }
        
    }

    /**
     * Starts the connection
     */
    public void start() {
        // A second call while running does nothing. After stop clears the thread, a call starts a
        // new one.
        if (connectionThread == null) {
            connectionThread = new Thread(this, "Connection");
            connectionThread.start();
        }
    }

    /**
     * Stops all connection services
     */
    public void stop() {
        // The room is left before the socket closes, since leaving sends presence over that
        // connection.
        if (room != null && room.isJoined()) {
            parent.printDebug("Leaving room");
            room.leave();
        }
        if (connect != null && connect.isConnected()) {
            parent.printDebug("Closing connection");
            connect.close();
        }
        // Clearing this ends the polling loop in run at its next check.
        connectionThread = null;
    }

    public void run() {
        //runs with the applet's own permissions
        AccessController.doPrivileged(
            new PrivilegedAction() {
                public Object run() {
                    try {
                        connect=new XMPPConnection(serverName, serverPort);
                        parent.printDebug("Connected.  Authenticating...");          
                        connect.login(userID, userPassword);
                        parent.printDebug("Authenticated.  Looking for room...");
                        room = new MultiUserChat(connect, roomName);
                        // privateChats is created only here, after login. onChatMessage and
                        // openPrivateChat need it, and the listener that calls them is added just
                        // below.
                        privateChats = new HashMap();
                        //Add listeners
                        PacketListener messageListener = new PacketListener() { //for private chat messages
                            public void processPacket(Packet packet) {
                                onChatMessage(packet);
                            }
                        };
                        // This listener takes only one-to-one chat messages; group messages reach
                        // the polling loop through the room's queue.
                        connect.addPacketListener(messageListener, new MessageTypeFilter(Message.Type.CHAT));
                        room.addParticipantListener(new PacketListener() { //for presence and other info
                            public void processPacket(Packet packet) {
                                onPresence(packet);
                            }
                        });
                        room.addSubjectUpdatedListener(new SubjectUpdatedListener() {
                            public void subjectUpdated(String subject, String from) {
                                onSubjectUpdated(subject, from);
                            }
                        });
                        room.addUserStatusListener(new DefaultUserStatusListener() {
                            public void voiceGranted() {
                                parent.printDebug("User Voice Granted");
                                parent.printMessage(ResourceStore.getString("userVoiceGranted"));
                            }
                            public void voiceRevoked() {
                                parent.printDebug("User Voice Revoked");
                                parent.printMessage(ResourceStore.getString("userVoiceRevoked"));
                            }
                            public void membershipGranted() {
                                parent.printDebug("User Membership Granted");
                                parent.printMessage(ResourceStore.getString("userMemberGranted"));
                            }
                            public void membershipRevoked() {
                                parent.printDebug("User Membership Revoked");
                                parent.printMessage(ResourceStore.getString("userMemberRevoked"));
                            }
                            public void kicked() {
                                parent.printDebug("User Kicked");
                                parent.printMessage(ResourceStore.getString("userKicked"));
                            }
                            public void banned(String actor, String reason) {
                                parent.printDebug("User Banned");
                                parent.printMessage(ResourceStore.getString("userBanned"));
                            }
                        });
                        
                        room.addParticipantStatusListener(new DefaultParticipantStatusListener() {
                            public void voiceGranted(String user) {
                                parent.printMessage(StringUtils.escapeForXML(user) + " " + ResourceStore.getString("participantVoiceGranted"));
                            }
                            public void voiceRevoked(String user) {
                                parent.printMessage(StringUtils.escapeForXML(user) + " " + ResourceStore.getString("participantVoiceRevoked"));
                            }
                            public void membershipGranted(String user) {
                                parent.printMessage(StringUtils.escapeForXML(user) + " " + ResourceStore.getString("participantMemberGranted"));
                            }
                            public void membershipRevoked(String user) {
                                parent.printMessage(StringUtils.escapeForXML(user) + " " + ResourceStore.getString("participantMemberRevoked"));
                            }
                            public void kicked(String user) {
                                parent.printMessage(StringUtils.escapeForXML(user) + " " + ResourceStore.getString("participantKicked"));
                            }
                            public void banned(String user) {
                                parent.printMessage(StringUtils.escapeForXML(user) + " " + ResourceStore.getString("participantBanned"));
                            }
                        });
                        try {
                            parent.printDebug("Attempting to join room as "+ userID +"...");
                            // The join uses nickName; the user ID appears only in the debug text.
                            // Errors are reported by their XMPP code, and 404 instead creates the
                            // room under this nick.
                            room.join(nickName);
                        } catch (XMPPException e) {
                            switch (e.getXMPPError().getCode()) {
                                case 401: //Password Required
                                    parent.printMessage(ResourceStore.getString("passwordRequiredError"));
                                    break;
                                case 403: //User banned
                                    parent.printMessage(ResourceStore.getString("userBannedError"));
                                    break;
                                case 404: //room doesn't exist or is locked
                                    parent.printDebug("Room doesn't exist or is locked, attempting to create room...");
                                    room.create(nickName);
                                    //send a default configuration
                                    parent.printDebug("Sending default configuration: 1");
                                    // An empty submit form accepts the server's default settings,
                                    // turning the new room into an instant room others can join.
                                    room.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
                                    break;
                                case 407: //Members Only
                                    parent.printMessage(ResourceStore.getString("memberOnlyError"));
                                    break;
                                case 409: //Problem Joining
                                    parent.printMessage(ResourceStore.getString("userExistsError"));
                                    break;
                                default:
                                    parent.printDebug("Unhandled XMPP Exception (" + 
                                            e.getXMPPError().getCode() + "):" + e.getMessage());
                                    break;                                                
                            }
                        }
                        parent.printDebug("Joined Room.");
                        if (room.isJoined()) { //not after a join error
                            parent.handleConnected();
                        }
                        Thread thisThread = Thread.currentThread();
                        Message message = null;
                        // Runs until stop clears connectionThread or the room is no longer joined,
                        // for example after a kick. pollMessage returns at once, so an empty queue
                        // leads to a half-second sleep and new messages show up to 500 ms late.
                        while (connectionThread == thisThread && room.isJoined()) {
                            try {
                                message = room.pollMessage();

                                if (message != null) {
                                    onGroupChatMessage(message);                            
                                } else {
                                    Thread.sleep(500); //sleep only if nothing else to do!
                                }
                            } catch  (InterruptedException e){
                                //interrupted while sleeping, keep polling
                            } catch (Exception e) {
                                parent.printDebug("Error: " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        parent.printMessage(ResourceStore.getString("connectionError"));
                        parent.printDebug("Error connecting to " + serverName
                                 + ":" + serverPort + " - " + e.getMessage());
                        e.printStackTrace();
                    }
                return null;
                }
        }
        );
    }

    /**
     * Processes Private Chat Messages
     * @param packet message packet
     */
    public void onChatMessage(Packet packet) {
        // Only senders found in the roster get a window, and an open window for that contact is
        // reused.
        Contact contact = parent.roster.getContact(packet.getFrom());
        if (contact != null) {
            PrivateMessage chat = openPrivateChat(contact);
            chat.onChatMessage(packet);
        } else {
            parent.printDebug("Error: recieved a private message from a user not registered in the room");
        }
    }

    /**
     * Processes Group Chat Messages
     * @param message GroupChat message
     */
    public void onGroupChatMessage(Message message) {
        //called from the polling loop
        try {
            // A message without a body fails inside processIncomming and is only logged.
            String body = message.getBody();
            body = this.processIncomming(message.getFrom(), body);
            parent.printMessage(body);
        } catch (Exception e) {
            parent.printDebug("Error in onGroupChatMessage: " + e.getMessage());
        }
    }

    /**
     * Processes Presence, updating roster and handling user conflicts 
     * @param packet incomming presence
     */
    public void onPresence(Packet packet) {
        try {
            Presence presence = (Presence)packet;
            parent.roster.onPresence(presence);
            PacketExtension extension;
            // Status codes come from the multi-user chat extension of the presence.
            if ((extension = presence.getExtension("x", "http://jabber.org/protocol/muc#user")) != null) {
                int code = Integer.parseInt(((MUCUser)extension).getStatus().getCode());
                switch (code) {
                    // A room the server has just created for this user stays locked until it is
                    // configured.
                    case 201: //new room, send the default configuration
                        parent.printDebug("Sending default configuration: 2");
                        room.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
                        break;
                    case 307: //kicked code
                        // Code 307 arrives with the presence of every kicked occupant. Only the
                        // full address room/nick identifies the user's own.
                        if (!presence.getFrom().equals(room.getRoom() + "/" + nickName)) {
                            break; //another occupant was kicked
                        }
                        parent.printDebug("Caught code 307: user has been kicked.");
                        parent.printMessage(ResourceStore.getString("userKicked"));
                        this.stop();
                        break;
                    default:
                }
            }
        } catch (Exception e) {
            parent.printDebug("Error in onPresence: " + e.getMessage());
        }
    }

    /**
     * Handles subject updates to the chat room
     * @param subject new subject
     * @param from sending user
     */
    public void onSubjectUpdated(String subject, String from) {
        parent.printMessage("<FONT color='green'>" + StringUtils.escapeForXML(from) + " " 
                + ResourceStore.getString("changedSubject") + ": " + StringUtils.escapeForXML(subject) + "</FONT>");
    }
    
    /**
     * Processes outgoing text, stripping bad html/forms
     * @param text input text to clean
     * @return the clean, now printable text
     */
    public String processOutgoing(String text) {
        //strip malicous html
        String clean = text.replaceAll("</?(?i:html|head|script|embed|object|frameset|frame|iframe|meta|applet|style|p|body)(.|\n)*?>(?:\\s*)?(\n)?",""); //tag names matched case-insensitively
        return clean;
    }
    
    /**
     * Sends a message to the server
     * @param message to send
     */
    public String sendMessage(String message) {
        // The body is filtered before sending. The room sends it back to every occupant, so it is
        // displayed through processIncomming rather than here.
        String body = this.processOutgoing(message);
        try {
            room.sendMessage(body);
        } catch (XMPPException xe) {
            
        }
        return body;
    }
    
    /**
     * Opens a private chat window with the contact
     * @param contact to open to
     * @return the open PrivateMessage window
     */
    public PrivateMessage openPrivateChat(Contact contact) {
        PrivateMessage chat;
        
        // There is one window per contact, and a second request only shows the existing window
        // again.
        if ((chat = (PrivateMessage)privateChats.get(contact)) != null) {
            //chat already exists
        } else {
            //create private chat
            chat = new PrivateMessage(parent, contact);
            privateChats.put(contact, chat);
        }
        chat.setVisible(true);
        return chat;
    }
    
    /**
     * Grants voice rights to the contact
     * @param contact to grant voice to
     */
    public void grantVoice(Contact contact) {
        try {
            room.grantVoice(contact.getNick());
        } catch (XMPPException xe) {
            
        }
    }
    
    /**
     * Revokes voice rights from the contact
     * @param contact to revoke voice from
     */
    public void revokeVoice(Contact contact) {
        try {
            room.revokeVoice(contact.getNick());
        } catch (XMPPException xe) {
            
        }
    }
    
    /**
     * Grants member rights to the contact
     * @param contact to grant membership privilages to
     */
    public void grantMembership(Contact contact) {
        try {
            // Affiliation changes take the occupant's bare account address, the real JID without
            // its resource. Voice and kick use the room nick instead.
            room.grantMembership(StringUtils.parseBareAddress(room.getOccupant(contact.getJID()).getJid()));
        } catch (XMPPException xe) {
            
        }
        
    }

    /**
     * Revokes member rights to the contact
     * @param contact to revoke membership privilages from
     */
    public void revokeMembership(Contact contact) {
        try {
            room.revokeMembership(StringUtils.parseBareAddress(room.getOccupant(contact.getJID()).getJid()));
        } catch (XMPPException xe) {
            
        }
    }
    
    /**
     * Kicks the contact.
     * @param contact to kick
     * @param reason String from the moderator
     */
    public void kick(Contact contact, String reason) {
        try {
            room.kickParticipant(contact.getNick(), reason);
        } catch (XMPPException xe) {
            
        }
    }

    /**
     * Bans the contact.
     * @param contact to ban
     * @param reason String from the moderator
     */
    public void ban(Contact contact, String reason) {
        try {
            // Bans, like membership, apply to the bare account address.
            room.banUser(StringUtils.parseBareAddress(room.getOccupant(contact.getJID()).getJid()), reason);
        } catch (XMPPException xe) {
            
        }
    }
    
    /**
     * Tags are stripped before smileys are replaced, so the inserted IMG tags survive; ":)" or
     * ":-)" becomes <IMG src='smiley:0'>. The sender's nick is escaped, while the body keeps any
     * markup not in the filtered list.
     */
    public String processIncomming(String from, String body) {
        //Formats an incoming group message as HTML for display
        String retStr = "";
        //replace smileys with images
        String formatBody = processOutgoing(body).replaceAll("(:\\)|:\\-\\))", "<IMG src='smiley:0'>"); //strip malicious html, as from outgoing text
        String nick = StringUtils.escapeForXML(Contact.extractNick(from));
        // "/me waves" from alice is shown as "alice waves" in green.
        if (formatBody.startsWith("/me")) { //if remote action init
            formatBody = nick + formatBody.substring(3); //the nick taken as it is, not as a regex replacement
            retStr = "<FONT color='#007700'>" + formatBody + "</FONT>";
        } else if (nick.compareTo(userID) == 0) {  
            //message is same user, print in blue
                formatBody = "<FONT color='" + ChatTextArea.colorToHexString(Color.blue) 
                + "'>[" + nick + "] </FONT>" + formatBody;
            retStr = formatBody;
        } else if (nick.compareToIgnoreCase(room.getRoom()) == 0) {
            //message is from the room itself
                formatBody = "<FONT color='" + ChatTextArea.colorToHexString(Color.black) 
                + "'>" + formatBody + "</FONT>";
            retStr = formatBody;
        } else {
            //message is from another user, print in red
                //add nick to body
                formatBody = "<FONT color='" + ChatTextArea.colorToHexString(Color.red) + "'>[" 
                + nick + "] </FONT>" 
                + formatBody;
            retStr = formatBody;
        }
        return retStr;
    }
    
    
}
