/*
 * Sink for outgoing bytes; implementers transmit length bytes of data starting at offset.
 */
package velnevia.automotive.powerwatcherlib;

public interface ISendDataSite {
	void SendData(byte[] data, int offset, int length);
}
