/*
 * Reads a level configuration through JsonProcessor from the application context and checks its
 * hint flag, its additional-level count and a level's fields. It also checks that a name with no
 * file behind it yields an empty config rather than an error.
 */
package com.velledex.guesswhat.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velledex.guesswhat.data.ConfigData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonProcessorTest {

    @Test
    public void readsTheLevelFileAndGivesAnEmptyConfigForAMissingOne() {
        ConfigData config = JsonProcessor.readConfig(RuntimeEnvironment.getApplication(), "levels (final)");
        assertTrue(config.isShowHints());
        assertEquals(5, config.getAdditionalLevels());
        assertEquals(6, config.getLevels().size());
        // Index 1 is the second level; -1 is its dependsOn value.
        assertEquals(-1, config.getLevels().get(1).getLevelSpecific().getDependsOn());
        assertEquals("BLUE", config.getLevels().get(1).getLevelSpecific().getAnswer());

        // No file by this name exists, so the result has hints off and no levels.
        ConfigData missing = JsonProcessor.readConfig(RuntimeEnvironment.getApplication(), "levels_it");
        assertFalse(missing.isShowHints());
        assertTrue(missing.getLevels().isEmpty());
    }
}
