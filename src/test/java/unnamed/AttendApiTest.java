/*
 * Checks AttendApi's attendance rules on one in-memory policy with a single 200 m office and one
 * Wi-Fi network. The policy is then changed in place, so each later assertion sees every flag set
 * before it.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welbefen.kit.api.bean.MXLocationData;
import com.welbefen.kit.attendance.model.bean.PolicyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AttendApiTest {

    private static MXLocationData at(double lat, double lon) {
        MXLocationData location = new MXLocationData();
        location.setMXLatitude(lat);
        location.setMXLongitide(lon);
        return location;
    }

    /** Automatic check-in counts only inside an office's range or on one of its Wi-Fi networks. */
    @Test
    public void checkInCountsOnlyInTheOfficeRangeOrWifi() {
        PolicyInfo.Place office = new PolicyInfo.Place();
        office.setLat(39.9042);
        office.setLon(116.4074);
        office.setRange(200);
        PolicyInfo.WifiInfo wifi = new PolicyInfo.WifiInfo();
        wifi.setMacAddress("a4:5e:60:12:34:56");
        PolicyInfo.Policy policy = new PolicyInfo.Policy();
        policy.setPlace(Collections.singletonList(office));
        policy.setWifiInfo(Collections.singletonList(wifi));

        // One degree of latitude is about 111 km, so 0.0008° north is roughly 89 m, inside the 200
        // m range, while 0.0058° is roughly 645 m, outside it.
        assertTrue(AttendApi.isInLocationRange(policy, at(39.9050, 116.4074)));   // about 90 m north
        assertFalse(AttendApi.isInLocationRange(policy, at(39.9100, 116.4074)));  // about 650 m north
        // The address must match regardless of letter case, but one differing last digit fails.
        assertTrue(AttendApi.isInWifiRange(policy, "A4:5E:60:12:34:56"));
        assertFalse(AttendApi.isInWifiRange(policy, "a4:5e:60:12:34:57"));

        policy.setPlaceUnLimit(1);
        assertTrue(AttendApi.isInLocationRange(policy, at(0, 0)));
        // A rest day must refuse check-in even with the place limit lifted.
        policy.setRest(1);
        assertFalse(AttendApi.canCheckIn(policy));
    }
}
