import java.util.Vector;

/**
 * Class used to hold Groups for Contacts
 */
public class ContactGroup
{
    public String name = "";
    /**
     * Package-private and untyped. Contact.isInGroup matches on name, not on this list.
     */
    Vector elements = new Vector();

    /**
     * Creates a new ContactGroup with a given name
     * @param id Group name
     */
    ContactGroup(String id)
    {
        name = id;
    }
}
