import java.util.Vector;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Class used to hold a Contact's status and other information.
 */
public class Contact
{
    /**
     * Presence codes. OFFLINE is set only by the constructor; setStatus never yields it.
     */
    public static final int OFFLINE = 0;
    public static final int ONLINE = 1;
    public static final int AWAY = 2;
    public static final int EXTENDED_AWAY = 3;
    public static final int DO_NOT_DISTURB = 4;
    public static final int CHAT = 5;

    public static final int ROLE_NONE = 0;
    public static final int ROLE_VISITOR = 1;
    public static final int ROLE_PARTICIPANT = 2;
    public static final int ROLE_MODERATOR = 3;

    /**
     * Affiliation codes rise from OUTCAST (-1) to OWNER (3).
     */
    public static final int AFFILIATION_OUTCAST = -1;
    public static final int AFFILIATION_NONE = 0;
    public static final int AFFILIATION_MEMBER = 1;
    public static final int AFFILIATION_ADMIN = 2;
    public static final int AFFILIATION_OWNER = 3;


    public String jid;
    public String nick;
    public String name;
    public String subscription;
    public int status;
    public int role;
    public int affiliation;

    /**
     * Groups this contact belongs to. isInGroup casts every element to ContactGroup, so nothing
     * else may be stored here.
     */
    public Vector cgs = new Vector();

    /**
     * Creates new JID object
     * @param id User id
     */
    public Contact(String id)
    {
        jid = id;
        // name and nick both start as the text after the first "/". For example, "room@conf/bob"
        // gives "bob", and a JID with no "/" gives "" for both.
        name = new String(extractNick());
        nick = new String(extractNick());
        status = Contact.OFFLINE;
        role = Contact.ROLE_NONE;
        affiliation = Contact.AFFILIATION_NONE;
        subscription = new String();
    }

    /**
     * Sets the status integer based off the status String
     * @param strStatus status String
     */
    public void setStatus(String strStatus)
    {
        // Matching is case-sensitive, unlike setRole and setAffiliation. Unrecognised values also
        // map to ONLINE, so this never sets OFFLINE. A null argument throws NullPointerException.
        if ( strStatus.equals("away"))
            this.status = AWAY;
        else if ( strStatus.equals("dnd") )
            this.status = DO_NOT_DISTURB;
        else if ( strStatus.equals("xa") )
            this.status = EXTENDED_AWAY;
        else if ( strStatus.equals("chat") )
            this.status = CHAT;
        else if ( strStatus.equals("online") )
            this.status = ONLINE;
        else
            this.status = ONLINE;
    }

    /**
     * Returns a status message based off the integer status
     * @return Status message
     */
    public String getStatusString()
    {
        // OFFLINE and any unknown code return "".
        String statusStr = "";
        switch ( this.status )
        {
            case Contact.ONLINE:
                statusStr = ResourceStore.getString("online");
                break;
            case Contact.DO_NOT_DISTURB:
                statusStr = ResourceStore.getString("doNotDisturb");
                break;
            case Contact.AWAY:
                statusStr = ResourceStore.getString("away");
                break;
            case Contact.EXTENDED_AWAY:
                statusStr = ResourceStore.getString("extendedAway");
                break;
            case Contact.CHAT:
                statusStr = ResourceStore.getString("chatting");
                break;
            default:
                break;
        }
        return statusStr;
    }

    /**
     * Sets the role base off a role string
     * @param role Role String
     * @return Integer representing the role
     */
    public int setRole(String role)
    {
        // Matching ignores case. Unknown values map to ROLE_NONE and a null argument throws
        // NullPointerException. Renderers show the moderator icon only for ROLE_MODERATOR.
        if ( role.equalsIgnoreCase("visitor"))
            this.role = ROLE_VISITOR;
        else if ( role.equalsIgnoreCase("participant"))
            this.role = ROLE_PARTICIPANT;
        else if ( role.equalsIgnoreCase("moderator"))
            this.role = ROLE_MODERATOR;
        else
            this.role = ROLE_NONE;
        return this.role;
    }

    /**
     * Sets the affiliation base off an affiliation String
     * @param affiliation affiliation String
     * @return Integer representing the affiliation
     */
    public int setAffiliation(String affiliation)
    {
        // Matching ignores case. Anything unrecognised, including "none", maps to
        // AFFILIATION_NONE.
        if ( affiliation.equalsIgnoreCase("outcast"))
            this.affiliation = AFFILIATION_OUTCAST;
        else if ( affiliation.equalsIgnoreCase("member"))
            this.affiliation = AFFILIATION_MEMBER;
        else if ( affiliation.equalsIgnoreCase("admin"))
            this.affiliation = AFFILIATION_ADMIN;
        else if ( affiliation.equalsIgnoreCase("owner"))
            this.affiliation = AFFILIATION_OWNER;
        else
            this.affiliation = AFFILIATION_NONE;
        return this.affiliation;
    }

    /**
     * Checks if the JID is in a certain group
     * @param groupname Group Name
     * @return True if JID is in the group, False otherwise
     */
    public boolean isInGroup(String groupname)
    {
        // Compares exact, case-sensitive group names.
        for ( int i = 0; i < cgs.size(); i++)
        {
            ContactGroup cg = (ContactGroup)cgs.elementAt(i);
            if ( cg.name.equals(groupname) )
                return true;
        }
        return false;
    }

    /**
     * @return Name
     */
    public String toString() {return name;}

    /**
     * @return Name
     */
    public String getName() {return name;}

    /**
     * @return Nick name
     */
    public String getNick() {return nick;}

    /**
     * @return User's JID
     */
    public String   getJID() {return jid;}

    /**
     * Compares if the jid of one JID is equal to another
     * @param id JID
     * @return True if the jid is equal, False otherwise
     */
    public boolean equals(Contact id)
    {
        // This overloads rather than overrides equals(Object), so code that calls equals(Object)
        // does not use it. A null argument throws NullPointerException.
        return jid.equals(id.jid);
    }

    /**
     * Returns the resource part of a string (parse on "/")
     * @param id String to parse
     * @return String with only the resource part
     */
    public static String resource(String id)
    {
        return StringUtils.parseResource(id);
    }

    /**
     * @return Resource part of jid
     */
    public String extractNick()
    {
        String res = "";
        // Splits only at the first "/", so "a@b/c/d" yields "c/d". Without a "/" this returns "",
        // whereas the static form returns the whole string.
        int index = jid.indexOf("/");
        if ( index >= 0)
            res = jid.substring(index+1);
        return res;
    }

    /**
     * @return Resource part of a string (parse on "/"), or the whole string if it has none
     */
    public static String extractNick(String id)
    {
        // Same split as the instance form, but with no "/" the input comes back unchanged. A null
        // id throws NullPointerException.
        String res = id;
        int index = id.indexOf("/");
        if ( index >= 0)
            res = id.substring(index+1);
        return res;
    }
}
