// Part of the stand-in for the Firebase Realtime Database: the work its server did when a write
// landed, keeping the nodes the app reads but never writes (messageIndex, threadIndex,
// userThreadIndex, userLikedIndex, a message's thread, totalLikes, totalReplies and language).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

/**
 * The derived writes land in the same change as the client's write, so listeners see both in one
 * event; in Firebase, backend work triggered by a write can only land in a later write, after
 * listeners have seen the client's.
 */
final class ServerWork {
    private final Object before;
    private Object after;

    private ServerWork(Object before, Object after) {
        this.before = before;
        this.after = after;
    }

    /** The tree after the writes at paths, with the server's work on them done. */
    static Object apply(Object before, Object after, List<List<String>> paths) {
        ServerWork work = new ServerWork(before, after);
        for (List<String> path : paths) work.written(path);
        return work.after;
    }

    private void written(List<String> path) {
        if (path.size() < 3 || !path.get(0).equals("chatrooms")) return;
        String chatroomId = path.get(1);
        List<String> base = path(path.subList(0, 3));
        if (path.get(2).equals("messages")) {
            for (String messageId : ids(base, path)) message(path(base, messageId), messageId, chatroomId, null);
        } else if (path.get(2).equals("threads")) {
            for (String threadId : ids(base, path)) {
                List<String> replies = path(base, threadId, "replies");
                if (path.size() <= 4 || path.get(4).equals("replies")) {
                    for (String replyId : ids(replies, path)) message(path(replies, replyId), replyId, chatroomId, threadId);
                }
                thread(chatroomId, threadId);
            }
        }
    }

    /** The id the written path names under base, or every id there when the write was above it. */
    private Collection<String> ids(List<String> base, List<String> written) {
        if (written.size() > base.size()) return Collections.singleton(written.get(base.size()));
        TreeSet<String> ids = new TreeSet<>(keys(Tree.at(before, base)));
        ids.addAll(keys(Tree.at(after, base)));
        return ids;
    }

    /** A message or a reply: its index entry, its language, its likes and their index. */
    private void message(List<String> path, String id, String chatroomId, String threadId) {
        Map<String, Object> old = map(Tree.at(before, path));
        Map<String, Object> now = map(Tree.at(after, path));
        Map<String, Object> oldLikes = old == null ? null : map(old.get("likes"));
        Map<String, Object> likes = now == null ? null : map(now.get("likes"));
        if (!Objects.equals(oldLikes, likes)) {
            TreeSet<String> userIds = new TreeSet<>(keys(oldLikes));
            userIds.addAll(keys(likes));
            for (String userId : userIds) set(path("userLikedIndex", userId, id), likes == null ? null : likes.get(userId));
            if (now != null) set(path(path, "totalLikes"), (long) keys(likes).size());
        }
        if (now == null) {
            if (old != null) set(path("messageIndex", id), null);
        } else if (old == null) {
            Map<String, Object> index = new HashMap<>();
            index.put("chatroomId", chatroomId);
            index.put("threadId", threadId);
            set(path("messageIndex", id), index);
            if (now.get("text") instanceof String) set(path(path, "language"), language((String) now.get("text")));
        }
    }

    /** A thread: its key on its message, the message's reply count, and the thread indexes. */
    private void thread(String chatroomId, String threadId) {
        List<String> path = path("chatrooms", chatroomId, "threads", threadId);
        Map<String, Object> old = map(Tree.at(before, path));
        Map<String, Object> now = map(Tree.at(after, path));
        Map<String, Object> members = now == null ? null : map(now.get("members"));
        for (String userId : keys(old == null ? null : map(old.get("members")))) {
            if (!keys(members).contains(userId)) set(path("userThreadIndex", userId, threadId), null);
        }
        if (now == null) {
            if (old != null) set(path("threadIndex", threadId), null);
            return;
        }
        Object messageId = now.get("messageId");
        List<String> message = path("chatrooms", chatroomId, "messages", String.valueOf(messageId));
        Map<String, Object> replies = map(now.get("replies"));
        if (messageId instanceof String && Tree.at(after, message) != null) {
            if (old == null) set(path(message, "thread"), threadId);
            if (!Objects.equals(old == null ? null : old.get("replies"), now.get("replies"))) {
                set(path(message, "totalReplies"), (long) keys(replies).size());
            }
        }
        Map<String, Object> memberIds = new HashMap<>();
        for (String userId : keys(members)) memberIds.put(userId, true);
        Map<String, Object> index = new HashMap<>();
        index.put("chatroomId", chatroomId);
        index.put("members", memberIds);
        set(path("threadIndex", threadId), index);

        long lastUpdated = now.get("lastUpdated") instanceof Number ? ((Number) now.get("lastUpdated")).longValue() : 0;
        for (String replyId : keys(replies)) lastUpdated = Math.max(lastUpdated, sendTime(replies.get(replyId)));
        for (String userId : keys(members)) {
            Map<String, Object> member = map(members.get(userId));
            Object lastEntered = member == null ? null : member.get("lastEntered");
            long unread = 0;
            for (String replyId : keys(replies)) {
                if (!(lastEntered instanceof Number) || sendTime(replies.get(replyId)) > ((Number) lastEntered).longValue()) unread++;
            }
            Map<String, Object> entry = new HashMap<>();
            entry.put("messageId", messageId);
            entry.put("unread", unread);
            entry.put("mute", member != null && Boolean.TRUE.equals(member.get("mute")));
            entry.put("lastUpdated", lastUpdated);
            entry.put("members", memberIds);
            set(path("userThreadIndex", userId, threadId), entry);
        }
    }

    /** Kana gives "ja", hangul "ko", latin letters "en", anything else "und". */
    static String language(String text) {
        boolean hangul = false;
        boolean latin = false;
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            Character.UnicodeScript script = Character.UnicodeScript.of(text.codePointAt(i));
            if (script == Character.UnicodeScript.HIRAGANA || script == Character.UnicodeScript.KATAKANA) return "ja";
            hangul |= script == Character.UnicodeScript.HANGUL;
            latin |= script == Character.UnicodeScript.LATIN;
        }
        return hangul ? "ko" : latin ? "en" : "und";
    }

    private void set(List<String> path, Object value) {
        after = Tree.put(after, path, 0, Tree.normalize(value, 0));
    }

    private static long sendTime(Object reply) {
        Object sendTime = reply instanceof Map ? ((Map<?, ?>) reply).get("sendTime") : null;
        return sendTime instanceof Number ? ((Number) sendTime).longValue() : 0;
    }

    private static Map<String, Object> map(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : null;
    }

    private static Collection<String> keys(Object node) {
        return node instanceof Map ? ((Map<String, Object>) node).keySet() : Collections.<String>emptySet();
    }

    private static List<String> path(Object... segments) {
        List<String> path = new ArrayList<>();
        for (Object segment : segments) {
            if (segment instanceof List) {
                path.addAll((List<String>) segment);
            } else {
                path.add((String) segment);
            }
        }
        return path;
    }
}
