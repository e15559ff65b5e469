package com.valneria.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.valneria.stubs.FlightStandIns;
import com.valneria.stubs.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlightInfoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File data;
    private JSONObject flight;

    @Before
    public void setUp() throws Exception {
        data = folder.newFile("flight.json");
        flight = new JSONObject(new String(Files.readAllBytes(
                new File(StandInServer.stubsDir(), "flight.json").toPath()), StandardCharsets.UTF_8));
        FlightStandIns.start(data);
        NetworkManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private Receipt requestFlightInfo() throws Exception {
        Files.write(data.toPath(), flight.toString().getBytes(StandardCharsets.UTF_8));
        AtomicReference<Receipt[]> answer = new AtomicReference<>();
        NetworkManager.getInstance().requestFlightInfo(receipt -> answer.set(new Receipt[]{receipt}));
        for (long end = System.currentTimeMillis() + 10000; answer.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no flight info", answer.get() != null);
        return answer.get()[0];
    }

    @Test
    public void flightInfoJoinsStatusTrayAndAircraftLookup() throws Exception {
        flight.getJSONObject("aircraft").getJSONObject("N301VL").put("FlightNum", "VLN77");
        Receipt receipt = requestFlightInfo();
        assertEquals("VLN77", receipt.getFlightNumber());
        assertEquals("VLTX-07", receipt.getTri());
        assertEquals("452", receipt.getGroundSpeed());
        assertEquals("KSFO", receipt.getDestinationAirport());
    }

    @Test
    public void unparsableAircraftLookupLeavesStatusTrayData() throws Exception {
        flight.getJSONObject("aircraft").put("N301VL", "<html>down for maintenance</html>");
        Receipt receipt = requestFlightInfo();
        assertEquals("VLN1203", receipt.getFlightNumber());
        assertNull(receipt.getTri());
    }

    @Test
    public void offBoardGivesNull() throws Exception {
        flight.remove("flightInfo");
        assertNull(requestFlightInfo());
    }
}
