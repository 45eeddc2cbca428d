/*
 * Checks how ContactListParser turns a server JSON array into contact rows. Each record becomes a
 * department or a person, and parse's second argument becomes the parent of records that name
 * none.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;

import java.util.List;

import org.junit.Test;

public class ContactListParserTest {

    @Test
    public void tellsDepartmentsFromPeopleAndFillsTheParent() {
        // The middle record has no type field but must still come back as a department, and the
        // result keeps the input order.
        List<IContact> list = new ContactListParser().parse(JSON.parseArray("["
                + "{\"type\":\"department\",\"id\":5,\"dept_code\":\"E1\",\"name\":\"Mobile\",\"level\":3},"
                + "{\"dept_code\":\"S\",\"id\":3,\"short_name\":\"Sales\",\"full_name\":\"Co/Sales\",\"parent_id\":1},"
                + "{\"type\":\"user\",\"id\":102,\"name\":\"Bob Li\",\"login_name\":\"bob\",\"cellvoice1\":\"138\",\"dept_id\":5}]"), 2);
        // A department given only name must get it as both short and full name, and its id as
        // dept_id.
        ContactDepartment mobile = (ContactDepartment) list.get(0);
        assertEquals(5, mobile.getDept_id());
        assertEquals("Mobile", mobile.getShort_name());
        assertEquals("Mobile", mobile.getFull_name());
        assertEquals(2, mobile.getParentDeptID());
        ContactDepartment sales = (ContactDepartment) list.get(1);
        assertEquals(1, sales.getParentDeptID());
        assertEquals("Co/Sales", sales.getFull_name());
        ContactPeople bob = (ContactPeople) list.get(2);
        // For people, id maps to person_id, name to person_name and cellvoice1 to mobile_number.
        assertEquals(102, bob.getPerson_id());
        assertEquals("Bob Li", bob.getPerson_name());
        assertEquals("138", bob.getMobile_number());
        // a person from the server counts as a contact row of its own (index letters)
        assertEquals(1, bob.getRole_code());
        assertTrue(bob.getContactType() == IContact.ContactType.PEOPLE);
    }

    @Test
    public void listedWithoutAParentKeepsTheirOwnDepartment() {
        // With -999 as the parent, the person must take its own dept_id 2 as its parent.
        List<IContact> list = new ContactListParser().parse(JSON.parseArray(
                "[{\"id\":101,\"name\":\"Alice Chen\",\"login_name\":\"alice\",\"dept_id\":2}]"), -999);
        assertEquals(2, ((ContactPeople) list.get(0)).getParentDeptID());
    }
}
