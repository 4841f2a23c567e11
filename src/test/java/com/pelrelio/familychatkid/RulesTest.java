/*
 * Checks the model and crypto classes without any screen. It covers how Message derives a reader
 * state from its server time and per-member reader map, and how MessageDb keeps, orders, updates
 * and deletes messages. It also checks that the cipher, token and object codec helpers round-trip.
 * The message helper builds a message whose sender already counts as having read it, which the
 * state checks rely on.
 */
package com.pelrelio.familychatkid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelrelio.familychatkid.crypto.ObjectCodec;
import com.pelrelio.familychatkid.crypto.StringCipher;
import com.pelrelio.familychatkid.crypto.TokenGenerator;
import com.pelrelio.familychatkid.model.Message;
import com.pelrelio.familychatkid.model.MessageDb;
import com.pelrelio.familychatkid.model.Room;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/** The rules the jobs rest on: reader states, the message store, the crypto helpers. */
public class RulesTest extends AppTest {

    private static Message message(String id, String room, String sender, long timestamp, long timeserver) {
        Message msg = new Message(room);
        msg.idMsg = id;
        msg.idSender = sender;
        msg.text = "text " + id;
        msg.timestamp = timestamp;
        msg.timeserver = timeserver;
        msg.setReader(sender, Message.STATE_RECEIVED_READ);
        return msg;
    }

    @Test
    public void readerStateOfAMessage() {
        ArrayList<String> members = new ArrayList<>(Arrays.asList("kid", MUM, SIS));
        Message mine = message("a", "family", "kid", 1, 0);
        // With no server time (0) the sender's own message is still waiting; a server time of 5
        // makes it sent.
        assertEquals(Message.STATE_SEND_WAIT, mine.getStateReader(members, "kid"));
        mine.timeserver = 5;
        assertEquals(Message.STATE_SEND_DONE, mine.getStateReader(members, "kid"));
        mine.setReader(MUM, Message.STATE_RECEIVED_NOREAD);
        mine.setReader(SIS, Message.STATE_RECEIVED_READ);
        // Mum has it but has not read it, so it stays sent; only when every member has read it
        // does the state become read.
        assertEquals(Message.STATE_SEND_DONE, mine.getStateReader(members, "kid"));
        mine.setReader(MUM, Message.STATE_RECEIVED_READ);
        assertEquals(Message.STATE_RECEIVED_READ, mine.getStateReader(members, "kid"));
        assertEquals(Message.STATE_RECEIVED_READ, mine.getStateReader("kid"));

        Message theirs = message("b", "family", MUM, 1, 5);
        // For a message from someone else with no entry for the kid the state is sent; once the
        // kid's entry exists, that entry is the state.
        assertEquals(Message.STATE_SEND_DONE, theirs.getStateReader(members, "kid"));
        theirs.setReader("kid", Message.STATE_RECEIVED_NOREAD);
        assertEquals(Message.STATE_RECEIVED_NOREAD, theirs.getStateReader("kid"));
        assertEquals(Message.STATE_RECEIVED_NOREAD, theirs.getStateReader(members, "kid"));

        Message copy = new Message("family", "c", MUM, "hi", 1, Collections.singletonMap("kid", Message.STATE_RECEIVED_READ),
                new String[0], 5);
        assertEquals(Message.STATE_RECEIVED_READ, copy.getStateReader("kid"));
    }

    @Test
    public void messageStoreKeepsPendingUpdatesAndDeletes() {
        MessageDb db = MessageDb.getInstance(app);
        db.addMessage(message("1", "family", "kid", 100, 0));
        db.addMessage(message("2", "family", MUM, 200, 210));
        db.addMessage(message("3", MUM, MUM, 300, 310));
        // Messages 1 and 0 are both pending (server time 0), and the list comes back by timestamp,
        // so message 0 comes first though it was added last.
        db.addMessage(message("0", MUM, "kid", 50, 0)); // stored last, written first
        // The probe messages share only the ids with the stored ones, so equality and hashing go
        // by id alone.
        assertEquals(Arrays.asList(message("0", "", "", 0, 0), message("1", "", "", 0, 0)), db.getPendingMessages(app));
        assertTrue(new HashSet<>(db.getPendingMessages(app)).contains(message("1", "", "", 0, 0)));

        Message sent = message("1", "family", "kid", 100, 150);
        sent.setReader(MUM, Message.STATE_RECEIVED_NOREAD);
        db.updateMessageTimeserverAndReaders(sent);
        Message stored = db.getRoomMessages(app, "family").get("family").get(0);
        assertEquals(150, stored.timeserver);
        // Reader states come back as strings, and a message with no attachments comes back with an
        // empty array, not null.
        assertEquals(String.valueOf(Message.STATE_RECEIVED_NOREAD), stored.stateReader.get(MUM));
        assertEquals(0, stored.attach.length);
        assertEquals(Collections.singletonList(message("0", "", "", 0, 0)), db.getPendingMessages(app));

        db.deleteRoomMessages(app, "family");
        assertEquals(null, db.getRoomMessages(app, "family").get("family"));
        // Deleting the family room leaves Mum's two messages, at timestamps 50 and 300.
        assertEquals(2, db.getRoomMessages(app, MUM).get(MUM).size());
        // Removes messages with a timestamp below the given one: 300 removes only the one at 50,
        // and 301 then removes the one at 300.
        db.deleteMessages(app, 300);
        assertEquals(1, db.getRoomMessages(app, MUM).get(MUM).size());
        db.deleteMessages(app, 301);
        assertTrue(db.getAllMessagesByTimestamp(app).isEmpty());
    }

    @Test
    public void cryptoHelpersRoundTrip() {
        String secret = StringCipher.encryptWithKey("key", "hello\tworld\t");
        assertNotEquals("hello\tworld\t", secret);
        // Decrypting with the same key gives back the text, trailing tabs included.
        assertEquals("hello\tworld\t", StringCipher.decryptWithKey("key", secret));

        // The token is the same for the same serial, differs between serials and is 32 characters
        // long.
        assertEquals(TokenGenerator.deriveToken("x1001"), TokenGenerator.deriveToken("x1001"));
        assertNotEquals(TokenGenerator.deriveToken("x1001"), TokenGenerator.deriveToken("x1002"));
        assertEquals(32, TokenGenerator.deriveToken("x1001").length());

        ArrayList<Room> rooms = new ArrayList<>(Collections.singletonList(new Room("family", true, Room.KIND_GROUP)));
        @SuppressWarnings("unchecked")
        ArrayList<Room> back = (ArrayList<Room>) ObjectCodec.deserialize(ObjectCodec.serialize(rooms), null);
        assertEquals("family", back.get(0).id);
        assertEquals(Room.KIND_GROUP, back.get(0).kind);
        assertTrue(back.get(0).admin);
        // An empty string makes deserialize hand back the fallback object itself.
        assertSame(rooms, ObjectCodec.deserialize("", rooms));
    }
}
