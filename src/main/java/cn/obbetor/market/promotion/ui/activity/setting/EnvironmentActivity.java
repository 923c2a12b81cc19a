/*
 * Lets the user switch the server base URL between three preset addresses and one custom address
 * typed into a field. urlList holds the four candidates in the same order as radio1 to radio4,
 * with the last slot for the custom URL, and initRadios checks the radio that matches the URL
 * stored in ConfigStore. Leaving through the back key or the left toolbar button runs saveAndExit.
 * It stores the chosen URL and server name, then logs out and opens the start page, but only when
 * the URL has changed.
 */
package cn.obbetor.market.promotion.ui.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.obbetor.android.network.config.ConfigStore;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.common.TipUtil;
import cn.obbetor.market.promotion.core.AppCore;
import cn.obbetor.market.promotion.ui.activity.BaseActivity;

import java.util.ArrayList;

public class EnvironmentActivity extends BaseActivity implements View.OnClickListener{
	
	private RadioGroup settingGroup;
	private EditText urlEdit;
	
    /**
     * Index i here pairs with index i of urlList, so both must keep four entries in the same
     * order.
     */
    private final int[] radioIds = {R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4};
	private ArrayList<String> urlList = new ArrayList<String>();
    private String currentUrl;



	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_environment);
		initView();
	}

	private void initView() {
		setTitle(getString(R.string.enviroment_title));
		setLeftButtonBackground(R.drawable.tool_bar_back_icon);
		leftButton.setOnClickListener(this);
		urlEdit = (EditText) findViewById(R.id.et_server_url);
		settingGroup = (RadioGroup) findViewById(R.id.rg_setting);
		initUrlList();
		initRadios();
	}

	private void initUrlList() {
		urlList.add(getString(R.string.api_test_url));
		urlList.add(getString(R.string.api_preonline_url));
		urlList.add(getString(R.string.api_online_url));
		urlList.add(getString(R.string.api_define_url));
	}

	private void initRadios() {
        ((RadioButton) findViewById(R.id.radio1)).setText(String.format(getString(R.string.enviroment_radio1), getString(R.string.api_test_url)));
        ((RadioButton) findViewById(R.id.radio2)).setText(String.format(getString(R.string.enviroment_radio2), getString(R.string.api_preonline_url)));
        ((RadioButton) findViewById(R.id.radio3)).setText(String.format(getString(R.string.enviroment_radio3), getString(R.string.api_online_url)));
        // The custom field starts with the default custom URL; it is overwritten below when the
        // current URL is not a preset.
        urlEdit.setText(getString(R.string.api_define_url));
        currentUrl = ConfigStore.getInstance().getServerConfig().getBaseUrl();
        boolean checked = false;
		// Exact string match: for example, a stored URL equal to api_online_url matches index 2
		// and checks radio3.
		for (int i = 0; i < urlList.size(); i++) {
			if (urlList.get(i).equals(currentUrl )) {
                settingGroup.check(radioIds[i]);
                checked = true;
				break;
			}
		}
		// 当前地址不在预设列表中时视为自定义地址
		if(!checked) {
			// The last slot, index 3, takes the current URL so that saveAndExit later compares
			// against it, and radio4 is checked.
			int index = urlList.size() - 1;
			urlList.set(index, currentUrl );
            settingGroup.check(radioIds[index]);
			urlEdit.setText(currentUrl);
		}
		settingGroup.setOnCheckedChangeListener(new RadioChangeListener(this));
	}
    private void bindExport(){
        ((Button)findViewById(R.id.export)).setOnClickListener(new ExportClickListener(this));
    }

	/**
	 * 保存URL设置值
	 */
	protected void saveAndExit() {
		int count = urlList.size();
		String diyUrl = urlEdit.getText().toString();
		if (count - 1 >= 0) {
			// The typed text always replaces the custom slot, so choosing radio4 saves whatever
			// the field holds at exit.
			urlList.set(count - 1, diyUrl);
		}
		View checkedRadio = settingGroup.findViewById(settingGroup.getCheckedRadioButtonId());
        // The position inside the RadioGroup is used as the urlList index, which holds only while
        // the radios are the group's children in urlList order.
        int selectedIndex = settingGroup.indexOfChild(checkedRadio);
        if (selectedIndex < urlList.size()) {
            String selectedUrl = urlList.get(selectedIndex);
            // An empty choice, such as a blank custom field, changes nothing and the screen just
            // closes.
            if (!TextUtils.isEmpty(selectedUrl)) {
                boolean isDifferentUrl = !currentUrl.equals(selectedUrl);
                if (isDifferentUrl) {
                    ConfigStore.getInstance().getServerConfig().setBaseUrl(selectedUrl);
                    String serverName;
                    // Index 0, or any index not listed, maps to the test environment name.
                    switch (selectedIndex) {
                        case 1:
                            serverName = getString(R.string.enviroment_preonline);
                            break;
                        case 2:
                            serverName = getString(R.string.enviroment_online);
                            break;
                        case 3:
                            serverName = getString(R.string.enviroment_define);
                            break;
                        default:
                            serverName = getString(R.string.enviroment_test);
                            break;
                    }
                    ConfigStore.getInstance().getServerConfig().setServerName(serverName);
                    TipUtil.show(this, "成功切换至 " + serverName);
                    // Runs after the new URL is saved, so the restarted session uses it.
                    restartApp();
                }
            }
        }
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The URL is saved before the default back handling runs.
		if(event.getKeyCode()== KeyEvent.KEYCODE_BACK){
			saveAndExit();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void restartApp() {
		// Logs out first, so the account tied to the old server is cleared before the start page
		// opens.
		AppCore.accountManager.logout();
		AppCore.navigator.startPage().startActivity(this);
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                saveAndExit();
                break;
            default:
                break;
        }
    }
}
