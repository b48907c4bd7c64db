/*
 * Robolectric unit tests for the batch model and its helpers, each independent of the others. They
 * check that the builder hands back exactly what was set, leaves count and name null when unset,
 * and refuses to build without both a start and an end time. They also check that
 * EventBatchSet.create keeps its list, that the default ClientConfig is enabled with
 * ConfigDefaults.DEFAULTS, and that WallClock reads the system time.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import config.ClientConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import timing.WallClock;

@RunWith(RobolectricTestRunner.class)
public class EventBatchTest {

    @Test
    public void builderReadsBackSetValuesAndNullForUnsetCountAndName() {
        // Only the two times are set, so count and name must come back null rather than as a zero
        // or empty default.
        EventBatch bare = EventBatch.builder().setStartTime(10L).setEndTime(20L).build();
        assertNull(bare.getCount());
        assertNull(bare.getName());
        assertEquals(10L, bare.getStartTime());
        assertEquals(20L, bare.getEndTime());

        Target target = new Target();
        List<Item> items = Collections.singletonList(new Item());
        Schedule schedule = new Schedule();
        // Count 0 is set on purpose: it must read back as 0, which is distinct from the null of an
        // unset count.
        EventBatch full = EventBatch.builder().setTarget(target).setItems(items).setCount(0)
                .setName("daily").setSchedule(schedule).setStartTime(1L).setEndTime(2L).build();
        // assertSame requires the built batch to hold the very objects given to the builder.
        assertSame(target, full.getTarget());
        assertSame(items, full.getItems());
        assertEquals(Integer.valueOf(0), full.getCount());
        assertEquals("daily", full.getName());
        assertSame(schedule, full.getSchedule());
    }

    @Test
    public void buildRefusesABatchWithoutStartOrEndTime() {
        EventBatch.Builder[] incomplete = {
                EventBatch.builder().setStartTime(1L),
                EventBatch.builder().setEndTime(2L),
                EventBatch.builder().setName("daily").setCount(3),
        };
        for (EventBatch.Builder builder : incomplete) {
            try {
                builder.build();
                // This line is reached only if build returns. The AssertionError from fail is not
                // an IllegalStateException, so it escapes the catch and fails the test.
                fail("built without start or end time");
            } catch (IllegalStateException expected) {
                // refused
            }
        }
    }

    @Test
    public void eventBatchSetCreateKeepsTheList() {
        List<EventBatch> batches = Arrays.asList(
                EventBatch.builder().setStartTime(1L).setEndTime(2L).build(),
                EventBatch.builder().setStartTime(3L).setEndTime(4L).build());
        assertEquals(batches, EventBatchSet.create(batches).getBatches());
    }

    @Test
    public void defaultConfigIsEnabledWithTheDefaults() {
        ClientConfig config = EventBatchSet.defaultConfig();
        assertTrue(config.isEnabled());
        assertSame(ConfigDefaults.DEFAULTS, config.getDefaults());
    }

    @Test
    public void wallClockFollowsSystemTime() {
        // The clock reading must fall between two system readings taken around it. At millisecond
        // resolution all three may be equal.
        long before = System.currentTimeMillis();
        long now = WallClock.getInstance().currentTimeMillis();
        long after = System.currentTimeMillis();
        assertTrue(before <= now && now <= after);
    }
}
