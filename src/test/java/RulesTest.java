/*
 * Checks the rules underneath CoffeeTalk's jobs: start-up errors, how outgoing HTML is cleaned and
 * incoming text formatted, every presence status, the roster menu for each role and affiliation,
 * kicking, membership and banning, and how image addresses are read. Tests that need a room use
 * the live server, as JobsTest does. The menu and message rules are also driven directly, through
 * hand-made Contacts or direct calls on the Connection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Test;

/**
 * The rules, branches and error paths that CoffeeTalk's jobs rest on.
 */
public class RulesTest extends CoffeeTalkTestCase {

    @Test
    public void startErrors() throws Exception {
        String room = newRoom();
        CoffeeTalk none = start(new String[] {"userid=alice", "userpass=secret"});
        assertNull(none.connect); //no server
        click((JButton)field(none, "buttonSend")); //disabled, yet heard: sends nothing
        // Enter in the outgoing area must not throw either when there is no connection.
        enter((ChatTextArea)field(none, "outgoing"), 0);
        // A wrong password is reported as connectionError in the chat area.
        CoffeeTalk wrong = start(new String[] {"server=localhost", "classroom=" + room, "userid=alice", "userpass=wrong"});
        waitForChat(wrong, ResourceStore.getString("connectionError"));
        join("alice", room, "");
        plainJoin(login("dave"), room); //waits until alice has configured the new room
        // A second user asks for a nickname already taken in the room.
        CoffeeTalk same = start(new String[] {"server=localhost", "classroom=" + room, "userid=bob", "userpass=secret", "nickname=alice"});
        // Waits for the userExistsError notice and then for the connection thread to end, so the
        // Send check sees the final state.
        waitForChat(same, ResourceStore.getString("userExistsError"));
        ((Thread)field(same.connect, "connectionThread")).join(10000);
        assertFalse(((JButton)field(same, "buttonSend")).isEnabled()); //not in the room
    }

    @Test
    public void messagesAreCleanedOutgoingAndFormattedIncomming() throws Exception {
        String room = newRoom();
        Connection alice = join("alice", room, "").connect;
        // Everything outside the body is removed, as are the p wrapper, newlines and the script,
        // embed, iframe, object, meta, applet and style elements; b, font and img stay as written.
        assertEquals("<b>a</b><font color='red'>b</font><img src='smiley:1'>c", alice.processOutgoing(
            "<HTML><head><SCRIPT src='x'></script></head><body>\n<p style='x'>\n<b>a</b><font color='red'>b</font>"
            + "<img src='smiley:1'><embed src='y'><iframe src='z'></iframe><object></object><meta a='b'>"
            + "<applet code='c'></applet><style></style>c</p>\n</body></html>"));
        // The user's own message shows the name in blue, 0000ff, and both :) and :-) become
        // smiley:0.
        assertEquals("<FONT color='0000ff'>[alice] </FONT>hi <IMG src='smiley:0'> <IMG src='smiley:0'>",
            alice.processIncomming(room + "/alice", "hi :) :-)"));
        // Another occupant's message shows the name in red.
        assertEquals("<FONT color='ff0000'>[bob] </FONT>hi", alice.processIncomming(room + "/bob", "hi"));
        // A message from the room itself, with no nickname, is black and has no [name] prefix.
        assertEquals("<FONT color='000000'>welcome</FONT>", alice.processIncomming(room, "welcome"));
        // /me becomes the sender's nickname in green, without brackets.
        assertEquals("<FONT color='#007700'>bob waves</FONT>", alice.processIncomming(room + "/bob", "/me waves"));
        // A $ in the nickname comes through unchanged.
        assertEquals("<FONT color='#007700'>Ca$h pays</FONT>", alice.processIncomming(room + "/Ca$h", "/me pays"));
        // The nickname is HTML-escaped and the p tags of the other client's message are dropped.
        assertEquals("<FONT color='ff0000'>[B&amp;B] </FONT>hi", alice.processIncomming(room + "/B&B", "<p>hi</p>")); //another client's
    }

    @Test
    public void rosterStatusesAndRemoval() throws Exception {
        final String room = newRoom();
        final CoffeeTalk alice = join("alice", room, "");
        MultiUserChat dave = plainJoin(login("dave"), room);
        // These arrays line up by index: each presence mode with the status it should become, its
        // text and its roster colour.
        Presence.Mode[] modes = {Presence.Mode.DO_NOT_DISTURB, Presence.Mode.EXTENDED_AWAY, Presence.Mode.CHAT, Presence.Mode.AVAILABLE};
        final int[] statuses = {Contact.DO_NOT_DISTURB, Contact.EXTENDED_AWAY, Contact.CHAT, Contact.ONLINE};
        String[] texts = {"Do not disturb", "Extended away", "Free to chat", "Online"};
        Color[] colours = {alice.roster.cDND, alice.roster.cXA, alice.roster.cChat, alice.roster.cOnline};
        for (int i = 0; i < modes.length; i++) {
            // The status text stays empty; only the mode changes.
            dave.changeAvailabilityStatus("", modes[i]);
            final int status = statuses[i];
            waitUntil(new Condition() {
                public boolean holds() {
                    Contact contact = alice.roster.getContact(room + "/dave");
                    return contact != null && contact.status == status;
                }
            });
            Contact contact = alice.roster.getContact(room + "/dave");
            assertEquals(texts[i], contact.getStatusString());
            // Rendered unselected at row 1, the row's foreground is the status colour.
            assertEquals(colours[i], alice.roster.getCellRenderer().getListCellRendererComponent(
                alice.roster, contact, 1, false, false).getForeground());
        }
        // Leaving the room removes the occupant from the roster.
        dave.leave();
        waitUntil(new Condition() {
            public boolean holds() {
                return alice.roster.getContact(room + "/dave") == null;
            }
        });
    }

    @Test
    public void rosterMenuFollowsRoleAndAffiliation() throws Exception {
        // No server here: the menu's rules are checked on a hand-made Contact, without a room.
        CoffeeTalk moderator = start(new String[] {"nickname=alice", "moderator=true"});
        RosterListMenu menu = moderator.roster.contextMenu;
        Contact target = new Contact("room@conference.localhost/bob");
        // Index i across these arrays is one case: a visitor with no affiliation, a participant
        // who is a member, a moderator who is owner. A moderator target can't be silenced, kicked,
        // banned or have membership changed.
        int[] roles = {Contact.ROLE_VISITOR, Contact.ROLE_PARTICIPANT, Contact.ROLE_MODERATOR};
        String[] voiceTexts = {"Grant Voice", "Revoke Voice", "Revoke Voice"};
        boolean[] enabled = {true, true, false};
        int[] affiliations = {Contact.AFFILIATION_NONE, Contact.AFFILIATION_MEMBER, Contact.AFFILIATION_OWNER};
        String[] memberTexts = {"Grant Membership", "Revoke Membership", "Revoke Membership"};
        for (int i = 0; i < roles.length; i++) {
            target.role = roles[i];
            target.affiliation = affiliations[i];
            menu.show(target, moderator.roster, 0, 0);
            assertEquals(voiceTexts[i], menu.menuToggleVoice.getText());
            assertEquals(enabled[i], menu.menuToggleVoice.isEnabled());
            assertEquals(enabled[i], menu.menuKick.isEnabled());
            assertEquals(enabled[i], menu.menuBan.isEnabled());
            assertEquals(memberTexts[i], menu.menuToggleMembership.getText());
            assertEquals(enabled[i], menu.menuToggleMembership.isEnabled());
            assertTrue(menu.menuPrivateMessage.isEnabled());
            menu.setVisible(false);
        }
        // On the user's own nickname, every action in the menu is disabled.
        Contact self = new Contact("room@conference.localhost/alice");
        self.role = Contact.ROLE_PARTICIPANT;
        menu.show(self, moderator.roster, 0, 0);
        assertFalse(menu.menuPrivateMessage.isEnabled() || menu.menuToggleVoice.isEnabled() || menu.menuToggleMembership.isEnabled()
            || menu.menuKick.isEnabled() || menu.menuBan.isEnabled());
        menu.setVisible(false);

        // Without moderator=true the menu has a single item and no voice toggle.
        RosterListMenu plain = start(new String[] {"nickname=alice"}).roster.contextMenu;
        plain.show(target, moderator.roster, 0, 0);
        assertNull(plain.menuToggleVoice);
        assertEquals(1, plain.getComponentCount());
        plain.setVisible(false);
    }

    @Test
    public void kickAndBanTellTheTargetAndReachTheRealJid() throws Exception {
        String room = newRoom();
        // A moderator applet; the plain join then waits for the room to be configured before the
        // second applet joins.
        CoffeeTalk alice = join("alice", room, "moderator=true");
        plainJoin(login("dave"), room); //waits until alice has configured the new room
        CoffeeTalk bob = join("bob", room, "");
        RosterListMenu menu = alice.roster.contextMenu;
        menu.show(waitForContact(alice, room + "/bob"), alice.roster, 0, 0);
        menu.menuKick.doClick();
        // The target is told userKicked, and the moderator sees participantKicked after the
        // target's room JID.
        waitForChat(bob, ResourceStore.getString("userKicked"));
        waitForChat(alice, room + "/bob " + ResourceStore.getString("participantKicked"));
        final Connection kicked = bob.connect;
        // The kicked user's connection gets closed.
        waitUntil(new Condition() {
            public boolean holds() {
                return !kicked.connect.isConnected();
            }
        });
        // The moderator stays in the room and never sees the target's notice; the target sees it
        // exactly once, since its first and last index are equal.
        assertTrue(alice.connect.room.isJoined());
        assertEquals(-1, chat(alice).indexOf(ResourceStore.getString("userKicked")));
        assertEquals(chat(bob).indexOf(ResourceStore.getString("userKicked")), chat(bob).lastIndexOf(ResourceStore.getString("userKicked")));

        // A fresh applet for the same user after the kick.
        bob = join("bob", room, "");
        menu.show(waitForContact(alice, room + "/bob"), alice.roster, 0, 0);
        menu.menuToggleMembership.doClick();
        waitForChat(bob, ResourceStore.getString("userMemberGranted"));
        // Membership is granted to the real bare JID, not to the room nickname.
        assertEquals("bob@localhost", ((Affiliate)alice.connect.room.getMembers().iterator().next()).getJid());
        menu.show(waitForContact(alice, room + "/bob"), alice.roster, 0, 0);
        menu.menuBan.doClick();
        waitForChat(bob, ResourceStore.getString("userBanned"));
        waitForChat(alice, room + "/bob " + ResourceStore.getString("participantBanned"));
        Iterator outcasts = alice.connect.room.getOutcasts().iterator();
        // The ban lists the real JID as the only outcast.
        assertEquals("bob@localhost", ((Affiliate)outcasts.next()).getJid());
        assertFalse(outcasts.hasNext());
    }

    @Test
    public void relativeImageViewReadsSmileysAndRelativeAddresses() throws Exception {
        CoffeeTalk applet = start(new String[0]);
        // Prints smiley:3 and a relative path into the received chat area.
        applet.printMessage("<IMG src='smiley:3'><IMG src='pics/cup.gif'>");
        ChatTextArea area = (ChatTextArea)field(applet, "incomming");
        Vector urls = new Vector();
        ElementIterator elements = new ElementIterator(area.getDocument());
        for (Element e = elements.first(); e != null; e = elements.next()) {
            if (e.getName().equals("img")) {
                // The chat area's view factory builds a RelativeImageView for each img element.
                urls.add(((RelativeImageView)area.getEditorKit().getViewFactory().create(e)).getImageURL().toString());
            }
        }
        // smiley:N loads images/smiley(N+1).gif, so 3 gives smiley4.gif.
        assertEquals(getClass().getClassLoader().getResource("images/smiley4.gif").toString(), urls.elementAt(0));
        // A relative address resolves against the document base, the working folder.
        assertEquals(new File("pics/cup.gif").getAbsoluteFile().toURI().toString(), urls.elementAt(1));
    }
}
