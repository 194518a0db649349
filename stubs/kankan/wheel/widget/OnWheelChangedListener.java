package kankan.wheel.widget;

/**
 * Stand-in for the android-wheel library (not served by any registry): told when a wheel's
 * current item changes.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
