package sdk.util;

import com.alranix.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {

    @Test
    public void resolvesNamesToTheAppsIds() {
        ContextUtils.init(RuntimeEnvironment.getApplication());
        ResourceUtils resources = ResourceUtils.getInstance();

        assertEquals(R.layout.lg_tt_ss_base_layout, resources.getLayoutId("lg_tt_ss_base_layout"));
        assertEquals(R.id.lg_btn_close, resources.getResId("id", "lg_btn_close"));
        assertEquals("登录成功，欢迎回来", resources.getString("lg_welcome_tips"));
        assertEquals(0, resources.getIdentifier("layout", "no_such_layout"));
    }
}
