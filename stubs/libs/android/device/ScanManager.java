// Stand-in for the till's hardware scanner (android.device.ScanManager): the app only constructs it; codes arrive as the broadcast "urovo.rcv.message" (extras "barocode", "length"), sent in the device's place
package android.device;

public class ScanManager {

	public ScanManager() {
	}
}
