import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {
    @Test
    public void loadsToTheMainMenuWithTheFirstSelectableEntryHighlighted() throws Exception {
        Game.start();
        assertEquals(4, Game.screen());
        // no game in progress: Continue (0) is disabled, so the cursor rests on Play (1)
        assertEquals(0, RMCanvas.flags[0]);
        assertEquals(1, RMCanvas.selectedEntry);
        assertEquals(1, RMCanvas.flags[RMCanvas.selectedEntry]);
        assertTrue(GameUtils.panelImages[0] != null);
    }
}
