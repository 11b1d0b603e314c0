package com.jaldevex.install

import app.emulator.ToastUtils
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test fun applicationSetsUpToasts() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, ToastUtils.mApplicationContext)
    }
}
