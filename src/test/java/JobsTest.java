/*
 * Drives each job of CoffeeTalk end to end against the live server: start-up from page parameters,
 * joining and configuring a room, sending, showing received messages, the roster, private chats,
 * moderation, notices, composing, links and leaving. Most tests make a fresh room, join it through
 * the applet and add a second occupant with a plain Smack connection, then wait for the effect on
 * either side. Private state is read through field(), so a renamed field surfaces as a
 * RuntimeException.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Test;

/**
 * One test for each of CoffeeTalk's jobs, started as the program is started.
 */
public class JobsTest extends CoffeeTalkTestCase {

    @Test
    public void startReadsThePageAndBuildsTheWindow() throws Exception {
        // background ff0000 gives Color.red; language and country give the en_US locale, and with
        // it the English button labels.
        CoffeeTalk applet = start(new String[] {"background=ff0000", "language=en", "country=US"});
        assertEquals(Color.red, applet.getBackground());
        assertEquals(new Locale("en", "US"), applet.currentLocale);
        assertEquals("Send", ((JButton)field(applet, "buttonSend")).getText());
        assertEquals("Private Message", ((JButton)field(applet, "buttonPrivateMsg")).getText());
        assertTrue(((ChatToolBar)field(applet, "toolbar")).isShowing());
        assertNull(applet.connect); //no userid: it connects to nothing
    }

    @Test
    public void connectJoinsAndConfiguresANewRoom() throws Exception {
        String room = newRoom();
        CoffeeTalk alice = join("alice", room, "");
        ChatTextArea outgoing = (ChatTextArea)field(alice, "outgoing");
        // After joining, the empty outgoing area shows this placeholder; trim removes the
        // whitespace around the HTML document's text.
        assertEquals("[Type your messages here]", outgoing.getDocument().getText(0, outgoing.getDocument().getLength()).trim());
        plainJoin(login("dave"), room); //a new room stays locked until configured
        // The applet's own occupant is owner because it created the room.
        assertEquals(Contact.AFFILIATION_OWNER, alice.roster.getContact(room + "/alice").affiliation);
    }

    @Test
    public void sendStripsThePageTagsAndCtrlEnterBreaksTheLine() throws Exception {
        String room = newRoom();
        CoffeeTalk alice = join("alice", room, "");
        MultiUserChat dave = plainJoin(login("dave"), room);
        ChatTextArea outgoing = (ChatTextArea)field(alice, "outgoing");
        // The markup is set as document content, so the area's HTML keeps the bold tag.
        outgoing.setText("<b>one</b>");
        outgoing.setCaretPosition(outgoing.getDocument().getLength());
        // Ctrl+Enter adds a line break, which appears as <br> in the sent body; the plain Enter
        // that follows sends.
        enter(outgoing, KeyEvent.CTRL_DOWN_MASK);
        enter(outgoing, 0);
        Message message = dave.nextMessage(5000);
        while (message.getBody() == null) { //the room's subject
            message = dave.nextMessage(5000);
        }
        // The pattern allows surrounding whitespace; the body keeps the user's tag and the break.
        assertTrue(message.getBody(), message.getBody().matches("\\s*<b>one</b><br>\\s*"));
        // Sending leaves the outgoing area empty.
        assertEquals("", outgoing.getDocument().getText(0, outgoing.getDocument().getLength()).trim());
    }

    @Test
    public void readShowsOthersInRedWithSmileys() throws Exception {
        String room = newRoom();
        CoffeeTalk alice = join("alice", room, "");
        // The :) tests the smiley replacement on arrival.
        plainJoin(login("dave"), room).sendMessage("hi :)");
        waitForChat(alice, "[dave] hi");
        String html = ((ChatTextArea)field(alice, "incomming")).getText();
        // Another occupant's name is shown in red, ff0000, and :) has become the first smiley
        // image, smiley:0.
        assertTrue(html, html.indexOf("<font color=\"ff0000\">[dave] </font>hi") >= 0 && html.indexOf("src=\"smiley:0\"") >= 0);
    }

    @Test
    public void rosterFollowsPresenceRoleAndStatus() throws Exception {
        String room = newRoom();
        CoffeeTalk alice = join("alice", room, "");
        MultiUserChat dave = plainJoin(login("dave"), room);
        // A plain occupant joining gets the participant role and no affiliation.
        final Contact contact = waitForContact(alice, room + "/dave");
        assertEquals(Contact.ROLE_PARTICIPANT, contact.role);
        assertEquals(Contact.AFFILIATION_NONE, contact.affiliation);
        // Only the Away mode is checked; the status text is not.
        dave.changeAvailabilityStatus("lunch", Presence.Mode.AWAY);
        waitUntil(new Condition() {
            public boolean holds() {
                return contact.status == Contact.AWAY;
            }
        });
        assertEquals("Away", contact.getStatusString());
        // One renderer serves every row, so order matters: the moderator row gets the moderator
        // icon first.
        ListCellRenderer renderer = alice.roster.getCellRenderer();
        Contact moderator = alice.roster.getContact(room + "/alice");
        JLabel cell = (JLabel)renderer.getListCellRendererComponent(alice.roster, moderator, 0, false, false);
        assertSame(alice.resources.imgModerator, cell.getIcon());
        cell = (JLabel)renderer.getListCellRendererComponent(alice.roster, contact, 1, false, false);
        assertEquals(alice.roster.cAway, cell.getForeground());
        assertNull(cell.getIcon()); //a participant's row, drawn after a moderator's
        // The moderator row is drawn again, so the selected participant row also comes right after
        // a row with an icon.
        renderer.getListCellRendererComponent(alice.roster, moderator, 0, false, false);
        assertNull(((JLabel)renderer.getListCellRendererComponent(alice.roster, contact, 1, true, false)).getIcon()); //selected too
    }

    @Test
    public void privateChatGoesToTheOccupantAndBack() throws Exception {
        String room = newRoom();
        CoffeeTalk alice = join("alice", room, "nickname="); //an empty nickname: the user ID
        XMPPConnection daveConnection = login("dave");
        plainJoin(daveConnection, room);
        Contact dave = waitForContact(alice, room + "/dave");
        JButton button = (JButton)field(alice, "buttonPrivateMsg");
        alice.roster.setSelectedValue(alice.roster.getContact(room + "/alice"), false);
        assertFalse(button.isEnabled()); //not with yourself
        alice.roster.setSelectedValue(dave, false);
        click(button);
        // The window is stored in privateChats, keyed by the Contact.
        final PrivateMessage window = (PrivateMessage)alice.connect.privateChats.get(dave);
        assertTrue(window.isShowing());

        // The collector is created before sending so the chat message can't arrive unseen.
        PacketCollector collector = daveConnection.createPacketCollector(new MessageTypeFilter(Message.Type.CHAT));
        ChatTextArea input = (ChatTextArea)field(window, "inputText");
        input.setText("psst");
        enter(input, 0);
        Message message = (Message)collector.nextResult(5000);
        // The private message comes from the sender's room JID. Its nickname is the user ID
        // because the nickname parameter was empty.
        assertEquals(room + "/alice", message.getFrom());
        assertTrue(message.getBody().indexOf("psst") >= 0);

        // The reply is addressed to the applet user's room JID, and the server passes it on as a
        // private chat.
        Message answer = new Message(room + "/alice", Message.Type.CHAT);
        answer.setBody("what?");
        daveConnection.sendPacket(answer);
        waitUntil(new Condition() {
            public boolean holds() throws Exception {
                ChatTextArea output = (ChatTextArea)field(window, "outputText");
                return output.getDocument().getText(0, output.getDocument().getLength()).indexOf("[dave] what?") >= 0;
            }
        });
        // Still one window: the reply was shown in the window the button opened, not in a new one.
        assertEquals(1, alice.connect.privateChats.size());
    }

    @Test
    public void moderatorRevokesVoiceFromTheRosterMenu() throws Exception {
        String room = newRoom();
        // moderator=true gives the roster its moderator menu.
        CoffeeTalk alice = join("alice", room, "moderator=true");
        plainJoin(login("dave"), room);
        final Contact dave = waitForContact(alice, room + "/dave");
        RosterListMenu menu = alice.roster.contextMenu;
        // Shown for a participant, the toggle reads Revoke Voice.
        menu.show(dave, alice.roster, 0, 0);
        assertEquals("Revoke Voice", menu.menuToggleVoice.getText());
        menu.menuToggleVoice.doClick();
        waitUntil(new Condition() {
            public boolean holds() {
                // Revoking voice makes the occupant a visitor, which the applet learns from the
                // server's presence.
                return dave.role == Contact.ROLE_VISITOR;
            }
        });
        // The notice puts the target's room JID before the localized text.
        waitForChat(alice, room + "/dave " + ResourceStore.getString("participantVoiceRevoked"));
    }

    @Test
    public void noticesTellTheUserAndShowTheSubject() throws Exception {
        String room = newRoom();
        // The room is created by the plain connection, so the applet joins as an ordinary
        // occupant; submitting a form with no fields unlocks the new room.
        MultiUserChat dave = new MultiUserChat(login("dave"), room);
        dave.create("dave");
        dave.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
        CoffeeTalk bob = join("bob", room, "");
        dave.revokeVoice("bob");
        // The applet's own user gets the userVoiceRevoked notice.
        waitForChat(bob, ResourceStore.getString("userVoiceRevoked"));
        dave.changeSubject("Exams <Friday>");
        // The angle brackets of the subject show as plain text in the chat, and the notice is
        // drawn in green.
        waitForChat(bob, room + "/dave " + ResourceStore.getString("changedSubject") + ": Exams <Friday>");
        String html = ((ChatTextArea)field(bob, "incomming")).getText();
        assertTrue(html, html.indexOf("color=\"green\"") >= 0);
    }

    @Test
    public void composeInsertsColourSmileyLinkAndImage() throws Exception {
        // With no page parameters there is no connection, only the compose tools.
        CoffeeTalk applet = start(new String[0]);
        ChatTextArea outgoing = (ChatTextArea)field(applet, "outgoing");
        ChatToolBar toolbar = (ChatToolBar)field(applet, "toolbar");
        outgoing.setText("word");
        outgoing.select(1, 5);
        // Started before the action because the colour dialog is modal and blocks until answered;
        // the chooser is set to red.
        answerDialog(null);
        new ChatTextArea.ChooseColorAction(outgoing, "color").actionPerformed(null);
        outgoing.setCaretPosition(outgoing.getDocument().getLength());
        ((JButton)field(toolbar, "buttonInsertSmiley")).doClick();
        // The smiley button opens this popup, whose third button inserts smiley:2.
        SmileyPopup popup = (SmileyPopup)field(toolbar, "popup");
        assertTrue(popup.isShowing());
        ((JButton)find(popup, JButton.class).elementAt(2)).doClick();
        // The link dialog gets the address in its text field; the inserted link uses it as both
        // href and text.
        answerDialog("http://link.example/");
        ((JButton)field(toolbar, "buttonInsertLink")).doClick();
        // An image added from the context menu keeps its relative src as typed.
        answerDialog("pics/cup.gif");
        ((ChatTextAreaMenu)field(outgoing, "contextMenu")).menuImage.doClick();
        String html = outgoing.getText();
        // The colour picked in the chooser is written as #ff0000.
        assertTrue(html, html.indexOf("color=\"#ff0000\"") >= 0);
        assertTrue(html, html.indexOf("src=\"smiley:2\"") >= 0);
        assertTrue(html, html.indexOf("<a href=\"http://link.example/\">http://link.example/</a>") >= 0);
        assertTrue(html, html.indexOf("src=\"pics/cup.gif\"") >= 0);
    }

    @Test
    public void linksAndHelpAskTheHostToShowThePage() throws Exception {
        String room = newRoom();
        CoffeeTalk applet = join("alice", room, "");
        plainJoin(login("dave"), room);
        PrivateMessage window = applet.connect.openPrivateChat(waitForContact(applet, room + "/dave"));
        // The viewer's showDocument prints each address, so System.out is captured to see what the
        // applet asked the host to show.
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(shown, true));
        try {
            ((JButton)field(field(applet, "toolbar"), "buttonHelp")).doClick();
            ((JButton)field(field(window, "toolbar"), "buttonHelp")).doClick();
            // A received message with a link, printed straight into the chat area.
            applet.printMessage("<A href='http://link.example/page'>the page</A>");
            final ChatTextArea incomming = (ChatTextArea)field(applet, "incomming");
            SwingUtilities.invokeAndWait(new Runnable() { //where Swing lays the text out
                public void run() {
                    try {
                        // The click lands one pixel inside the spot where the word page is drawn,
                        // so it hits the link.
                        Rectangle r = incomming.modelToView(incomming.getDocument().getText(0, incomming.getDocument().getLength()).indexOf("page"));
                        incomming.dispatchEvent(new MouseEvent(incomming, MouseEvent.MOUSE_CLICKED, 0, MouseEvent.BUTTON1_DOWN_MASK,
                            r.x + 1, r.y + 1, 1, false, MouseEvent.BUTTON1));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } finally {
            // Restored in finally, so a failure does not leave the captured stream in place for
            // later tests.
            System.setOut(out);
        }
        // The help buttons of the main window and of the private chat both open the same help
        // page, followed by the clicked link.
        assertEquals("http://www.help.example/ChatHelp.asp\nhttp://www.help.example/ChatHelp.asp\nhttp://link.example/page\n",
            shown.toString());
    }

    @Test
    public void leaveQuitsTheRoomWhenTheHostCloses() throws Exception {
        final String room = newRoom();
        CoffeeTalk alice = join("alice", room, "");
        final MultiUserChat dave = plainJoin(login("dave"), room);
        // Closing the frame as the host would runs stop and destroy through the viewer's listener.
        SwingUtilities.getWindowAncestor(alice).dispatchEvent(
            new WindowEvent(SwingUtilities.getWindowAncestor(alice), WindowEvent.WINDOW_CLOSING));
        waitUntil(new Condition() {
            public boolean holds() {
                // The other occupant sees the user gone once the applet has left the room.
                return dave.getOccupant(room + "/alice") == null;
            }
        });
        // The applet's XMPP connection is closed as well.
        assertFalse(alice.connect.connect.isConnected());
    }
}
