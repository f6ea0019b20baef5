/*
 * Launcher screen that wires three buttons to itself and opens the send, receive or history screen
 * through each target's own static method.
 */
package sharedata.mobiletransfer.copyfile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import sharedata.mobiletransfer.copyfile.file.FileActivity;
import sharedata.mobiletransfer.copyfile.file.RecordActivity;
import sharedata.mobiletransfer.copyfile.transfer.ReceiveActivity;

/**
 * Launcher screen: one button each for sending, receiving and the transfer history.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold btn_send, btn_receive and btn_history, or findViewById returns null
        // and setOnClickListener throws.
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.btn_receive).setOnClickListener(this);
        findViewById(R.id.btn_history).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves all three buttons, so the view id alone chooses the screen.
        switch (v.getId()) {
            case R.id.btn_send:
                FileActivity.start(this);
                break;
            case R.id.btn_receive:
                ReceiveActivity.launch(this);
                break;
            case R.id.btn_history:
                RecordActivity.start(this);
                break;
            // Any other view id does nothing.
            default:
                break;
        }
    }
}
