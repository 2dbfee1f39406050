/*
 * EventBus payload for a changed location choice; isCurrent marks a current-location pick.
 */
package app.map;

import com.jaldavia.app.location.JaldaViaLocation;

public class LocationChangedEvent {
	public final JaldaViaLocation location;
	public final boolean isCurrent;

	public LocationChangedEvent(JaldaViaLocation location, boolean isCurrent) {
		this.location = location;
		this.isCurrent = isCurrent;
	}
}
