package com.welbefen.kit.ui.contacts;

import static org.junit.Assert.assertTrue;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactOption;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.core.service.SeedLogin;

import android.widget.ListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contacts tab: the whole organisation, opened level by level from its root entry. */
@RunWith(RobolectricTestRunner.class)
public class MXContactsActivityTest {
    private ClientDriver d;

    @Before
    public void start() throws Exception {
        d = new ClientDriver();
        SeedLogin.login(d, "alice", "Alice2024");
    }

    @After
    public void stop() {
        d.stop();
    }

    private List<IContact> top(MXContactsActivity screen) {
        return screen.contactView.getContactStack().peek().getList();
    }

    private void tap(MXContactsActivity screen, int levels, IContact entry) {
        ListView list = (ListView) screen.findViewById(R.id.mx_contact_list);
        int position = top(screen).indexOf(entry);
        list.performItemClick(null, position, position);
        d.waitFor(() -> screen.contactView.getContactStack().size() == levels);
    }

    private String names(List<IContact> entries) {
        StringBuilder sb = new StringBuilder();
        for (IContact c : entries) {
            sb.append(c instanceof ContactPeople ? ((ContactPeople) c).getPerson_name()
                    : c instanceof ContactDepartment ? ((ContactDepartment) c).getShort_name() : "").append(',');
        }
        return sb.toString();
    }

    @Test
    public void browsesTheOrganisationDownToAPerson() {
        MXContactsActivity screen = d.open(MXContactsActivity.class);
        IContact company = null;
        for (IContact c : top(screen)) {
            if (c.getContactType() == IContact.ContactType.OPTION_COMPANY) {
                company = c;
            }
        }
        assertTrue(company instanceof ContactOption);
        tap(screen, 2, company);
        assertTrue(names(top(screen)), names(top(screen)).contains("Northwind Trading,"));
        tap(screen, 3, top(screen).get(0));
        assertTrue(names(top(screen)), names(top(screen)).contains("Engineering,"));
        IContact engineering = null;
        for (IContact c : top(screen)) {
            if (c instanceof ContactDepartment && "Engineering".equals(((ContactDepartment) c).getShort_name())) {
                engineering = c;
            }
        }
        tap(screen, 4, engineering);
        String shown = names(top(screen));
        assertTrue(shown, shown.contains("Mobile,") && shown.contains("Alice Chen,"));
    }
}
