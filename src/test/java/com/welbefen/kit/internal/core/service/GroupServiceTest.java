/*
 * Checks circle groups across two accounts on one driver. The first seed user creates a group with
 * member 102 and renames it; the driver then logs in as that member, loads all groups and the
 * group's members. VoteServiceTest.call turns each callback request into a blocking call, so the
 * steps run strictly in order and a failure aborts the test.
 */
package com.welbefen.kit.internal.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.internal.common.bean.GroupMember;
import com.welbefen.kit.internal.common.bean.GroupPO;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Circle groups: one person creates and renames a group, and a member finds it in his list. */
@RunWith(RobolectricTestRunner.class)
public class GroupServiceTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aCreatedAndRenamedGroupReachesItsMember() throws Exception {
        ClientDriver d = new ClientDriver();
        try {
            SeedLogin.login(d, "alice", "Alice2024");
            // "102" is the comma-separated member list, here a single id.
            GroupPO group = (GroupPO) VoteServiceTest.call(d, cb -> new GroupService().createGroup("Lunch club", "102", cb));
            VoteServiceTest.call(d, cb -> new GroupService().renameGroup(group.getId(), "Lunch crew", cb));

            // Logging in again on the same driver switches the account, so the calls below run as
            // the member.
            SeedLogin.login(d, "bob", "Bob2024x");
            List<GroupPO> groups = (List<GroupPO>) VoteServiceTest.call(d, cb -> new GroupService().loadAllGroups(cb));
            // If the group is missing from the member's list, seen stays null and the test fails
            // at getName.
            GroupPO seen = null;
            for (GroupPO g : groups) {
                if (g.getId() == group.getId()) {
                    seen = g;
                }
            }
            assertEquals("Lunch crew", seen.getName());
            GroupMember members = (GroupMember) VoteServiceTest.call(d, cb -> new GroupService().getGroupMembers(group.getId(), cb));
            // Two members: the creator and the added person.
            assertEquals(2, members.getMemberData().size());
            // Seen as the member, the group reports no admin rights and allows leaving freely.
            assertFalse(members.isAdmin());
            assertTrue(members.isFreeLeave());
        } finally {
            d.stop();
        }
    }
}
