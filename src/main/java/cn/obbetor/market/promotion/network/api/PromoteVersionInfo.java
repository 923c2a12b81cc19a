/*
 * Serializable response of the version/versioninfo request; the two upgrade flags are boxed
 * Booleans, so they stay null when not set.
 */
package cn.obbetor.market.promotion.network.api;

import java.io.Serializable;

public class PromoteVersionInfo  implements Serializable {
	public String current_version;
	public Boolean isAdviceUpgrade;
	public String url;
	public Boolean isForceUpgrade;
	public String force_version;
	 public int is_force;
	public String force_version_url;

}
