/*
 * A no-argument action that the dialog buttons run after they close.
 */
package sharedata.mobiletransfer.copyfile.utils.dialog;

public interface ActionCallback {
	public void onAction();
}
