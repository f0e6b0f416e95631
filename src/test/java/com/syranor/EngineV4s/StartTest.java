package com.syranor.EngineV4s;

import static org.junit.Assert.*;

import com.syranor.AnBSDK;
import com.syranor.GameTestBase;

import org.junit.Test;

public class StartTest extends GameTestBase {
    @Test
    public void starts() {
        assertNotNull(GaApp.mGLView);
        assertNotNull(AnBSDK.getInstance());
        assertNotNull(AnBSDK.getFirebase());
    }
}
