/*
 * Delegate for non-main processes; it keeps every default behaviour.
 */
package cn.obbetor.market.base.app;

public class ServiceApplicationDelegate extends DefaultApplicationDelegate {

	public ServiceApplicationDelegate(Application application) {
		super(application);
	}
}
