package standin.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in REST backend ({@link StandInServer}): a group, broadcast list or channel
 * with its members, and the JSON views of it that the app reads (GroupInfoResponse,
 * GroupMemberListResponse.Members, the group list).
 */
final class ChatGroup {

    /** A member's flags in one group. */
    static final class Member {
        boolean admin;
        boolean mute;
        boolean blocked;
    }

    final String uid;
    final String type;
    final Account owner;
    final long createdAt = System.currentTimeMillis();
    /** groupName, description, profilePicUrl, pinnedMessage, isPrivate, applicationRequired, selfDestruct…. */
    final JsonObject info = J.o("isPrivate", false, "applicationRequired", false, "selfDestructEnabled", false,
            "selfDestructTiming", 0);
    final Map<Account, Member> members = new LinkedHashMap<>();

    ChatGroup(String uid, String type, Account owner) {
        this.uid = uid;
        this.type = type;
        this.owner = owner;
        Member m = new Member();
        m.admin = true;
        members.put(owner, m);
    }

    boolean isAdmin(Account a) {
        Member m = members.get(a);
        return m != null && m.admin;
    }

    boolean isPublicChannel() {
        return "channel".equals(type) && !info.get("isPrivate").getAsBoolean();
    }

    JsonObject member(Account a) {
        Member m = members.get(a);
        return J.o("userId", a.id, "userName", a.chatName, "phoneNo", a.fullNumber(),
                "profilePic", J.s(a.settings, "profilePicture"), "isAdmin", m != null && m.admin,
                "isLeader", a == owner, "isBlocked", m != null && m.blocked, "isMute", m != null && m.mute);
    }

    /** GroupInfoResponse: the group's own data and the asking user's membership. */
    JsonObject infoFor(Account viewer) {
        JsonObject g = info.deepCopy();
        g.addProperty("groupUId", uid);
        g.addProperty("groupType", type);
        g.addProperty("ownerName", owner.chatName);
        g.addProperty("createdAt", J.iso(createdAt));
        g.addProperty("membersCount", members.size());
        g.add("groupLeader", member(owner));
        return J.o("groupInfo", g, "myInfo", members.containsKey(viewer) ? member(viewer) : null);
    }

    /** One entry of the group lists: the data, the member names and the viewer's own flags. */
    JsonObject summaryFor(Account viewer) {
        JsonObject g = infoFor(viewer).getAsJsonObject("groupInfo");
        g.remove("groupLeader");
        List<String> names = new ArrayList<>();
        for (Account a : members.keySet()) {
            names.add(a.chatName);
        }
        g.add("members", J.a(names));
        Member m = members.get(viewer);
        g.addProperty("isAdmin", m != null && m.admin);
        g.addProperty("isLeader", viewer == owner);
        g.addProperty("isMute", m != null && m.mute);
        return g;
    }
}
