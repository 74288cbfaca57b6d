/*
 * Checks that a Graphic given triangle or line points keeps the same vertex data after being added
 * to a container and refreshed.
 */
package com.engine.openglesengine.display;

import static org.junit.Assert.assertArrayEquals;

import com.engine.openglesengine.base.GlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphicTest {
    @Test
    public void trianglesAndLinesKeepTheirVerticesWhenRefreshed() {
        GlobalData.gameWidth = 200;
        GlobalData.gameHeight = 100;
        ContainerLogic box = new ContainerLogic();
        for (int type = 0; type < 2; type++) {
            Graphic g = new Graphic();
            float[] points = {0, 0, 200, 0, 0, 100};
            if (type == 0) g.setTriangleInfo(points, 0xFFFF0000);
            else g.setLinesInfo(points, 0xFFFF0000);
            // A copy is required, since comparing the array with itself would always pass.
            float[] drawn = g._vertexInfo.clone();
            box.addChild(g);
            g.forceRefreshVertex();
            // Delta 0 demands exact equality for each vertex value.
            assertArrayEquals(drawn, g._vertexInfo, 0);
        }
    }
}
