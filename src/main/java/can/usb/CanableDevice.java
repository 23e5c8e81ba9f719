/*
 * Drives a USB CAN adapter through Android's USB host API. It picks a vendor-class interface,
 * claims it and finds its bulk IN and OUT endpoints, then configures the adapter with vendor
 * control transfers. connect claims the interface, sets up the receive request and calls
 * initDevice. initDevice sends a byte-order word, reads version data, programs bit timing from a
 * table chosen by the adapter's reported clock, reads the device time, then resets and starts
 * channel 0. Every control transfer goes through transferControlIn or transferControlOut on the
 * connection inherited from the superclass, and disconnect resets channel 0 before it releases the
 * interface and closes that connection.
 */
package can.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.util.Log;

import can.util.HexFormat;
import can.util.UsbRequestHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CanableDevice extends UsbDeviceFilter {
	private static final byte[] INIT_BYTES = new byte[]{0, -62, 1, 0, 0, 0, 8};
	private static final String TAG = "e";
	private final UsbInterface usbInterface;
	private int pendingState = 0;
	/**
	 * Bit 0 is driven by setListenOnly and bit 1 by setLoopbackEnabled; the starting value 3 has
	 * both bits set.
	 */
	private int featureFlags = 3;
	/**
	 * Bitrate in bits per second and sample point in tenths of a percent (875 is 87.5%);
	 * initDevice passes both to setBitrate, and the constructor sets 500000 and 875.
	 */
	int bitrate;
	int samplePoint;
	int MODE_NONE = 0;
	int MODE_LOOPBACK = 1;
	int MODE_LISTEN_ONLY = 2;
	int MODE_TRIPLE_SAMPLE = 4;
	int MODE_ONE_SHOT = 8;
	int MODE_HW_TIMESTAMP = 16;
	int FLAG_HIGH_BIT = Integer.MIN_VALUE;
	int FLAG_FD_MASK = -1342177280;
	int STATE_ACTIVE = 0;
	int STATE_WARNING = 1;
	int STATE_PASSIVE = 2;
	int STATE_BUS_OFF = 3;
	int STATE_STOPPED = 4;
	/**
	 * MODE_RESET and MODE_START are the mode words that setResetMode and setStartMode write
	 * through setDeviceMode.
	 */
	int MODE_RESET = 0;
	int MODE_START = 1;
	final int CHANNEL_ID_1 = 1;
	final int CHANNEL_ID_0 = 0;
	final int CHANNEL_ID_ONE = 1;
	final int CHANNEL_ID_TWO = 2;
	final int CHANNEL_ID_THREE = 3;
	final int CHANNEL_ID_FOUR = 4;
	final int CHANNEL_ID_FIVE = 5;
	final int CHANNEL_ID_SIX = 6;
	/**
	 * Each entry keys an adapter clock, bitrate and sample point to a prescaler and two phase
	 * segments; setBitrate uses the first entry whose three keys all match the request.
	 */
	final BitTimingEntry[] bitTimingTable;
	final int REQ_VENDOR_CODE = 65;
	private UsbEndpoint inEndpoint;
	private UsbEndpoint outEndpoint;

	public CanableDevice(UsbDevice device, UsbDeviceConnection connection, int interfaceNumber) {
		super(device, connection);
		this.bitrate = 500000;
		this.samplePoint = 875;
		// Worked row: 48 MHz, 500000, 875 has brp 6, phaseSeg1 12, phaseSeg2 2; with sync and
		// propagation segments of one quantum each, 48000000/6 = 8000000 quanta per second over
		// 1+1+12+2 = 16 quanta gives 500000 bit/s, sampled after 14 of 16 quanta, 87.5%.
		this.bitTimingTable = new BitTimingEntry[]{new BitTimingEntry(48000000, 10000, 500, 300, 6, 8), new BitTimingEntry(48000000, 20000, 500, 150, 6, 8), new BitTimingEntry(48000000, 50000, 500, 60, 6, 8), new BitTimingEntry(48000000, 83333, 500, 36, 6, 8), new BitTimingEntry(48000000, 100000, 500, 30, 6, 8), new BitTimingEntry(48000000, 125000, 500, 24, 6, 8), new BitTimingEntry(48000000, 250000, 500, 12, 6, 8), new BitTimingEntry(48000000, 500000, 500, 6, 6, 8), new BitTimingEntry(48000000, 800000, 500, 3, 8, 10), new BitTimingEntry(48000000, 1000000, 500, 3, 6, 8), new BitTimingEntry(48000000, 10000, 625, 300, 8, 6), new BitTimingEntry(48000000, 20000, 625, 150, 8, 6), new BitTimingEntry(48000000, 50000, 625, 60, 8, 6), new BitTimingEntry(48000000, 83333, 625, 36, 8, 6), new BitTimingEntry(48000000, 100000, 625, 30, 8, 6), new BitTimingEntry(48000000, 125000, 625, 24, 8, 6), new BitTimingEntry(48000000, 250000, 625, 12, 8, 6), new BitTimingEntry(48000000, 500000, 625, 6, 8, 6), new BitTimingEntry(48000000, 800000, 600, 4, 7, 6), new BitTimingEntry(48000000, 1000000, 625, 3, 8, 6), new BitTimingEntry(48000000, 10000, 750, 300, 10, 4), new BitTimingEntry(48000000, 20000, 750, 150, 10, 4), new BitTimingEntry(48000000, 50000, 750, 60, 10, 4), new BitTimingEntry(48000000, 83333, 750, 36, 10, 4), new BitTimingEntry(48000000, 100000, 750, 30, 10, 4), new BitTimingEntry(48000000, 125000, 750, 24, 10, 4), new BitTimingEntry(48000000, 250000, 750, 12, 10, 4), new BitTimingEntry(48000000, 500000, 750, 6, 10, 4), new BitTimingEntry(48000000, 800000, 750, 3, 13, 5), new BitTimingEntry(48000000, 1000000, 750, 3, 10, 4), new BitTimingEntry(48000000, 10000, 875, 300, 12, 2), new BitTimingEntry(48000000, 20000, 875, 150, 12, 2), new BitTimingEntry(48000000, 50000, 875, 60, 12, 2), new BitTimingEntry(48000000, 83333, 875, 36, 12, 2), new BitTimingEntry(48000000, 100000, 875, 30, 12, 2), new BitTimingEntry(48000000, 125000, 875, 24, 12, 2), new BitTimingEntry(48000000, 250000, 875, 12, 12, 2), new BitTimingEntry(48000000, 500000, 875, 6, 12, 2), new BitTimingEntry(48000000, 800000, 867, 4, 11, 2), new BitTimingEntry(48000000, 1000000, 875, 3, 12, 2), new BitTimingEntry(16000000, 10000, 520, 64, 11, 12), new BitTimingEntry(16000000, 20000, 500, 50, 6, 8), new BitTimingEntry(16000000, 50000, 500, 20, 6, 8), new BitTimingEntry(16000000, 83333, 500, 12, 6, 8), new BitTimingEntry(16000000, 100000, 500, 10, 6, 8), new BitTimingEntry(16000000, 125000, 500, 8, 6, 8), new BitTimingEntry(16000000, 250000, 500, 4, 6, 8), new BitTimingEntry(16000000, 500000, 500, 2, 6, 8), new BitTimingEntry(16000000, 800000, 500, 1, 8, 10), new BitTimingEntry(16000000, 1000000, 500, 1, 6, 8), new BitTimingEntry(16000000, 10000, 625, 64, 14, 9), new BitTimingEntry(16000000, 20000, 625, 50, 8, 6), new BitTimingEntry(16000000, 50000, 625, 20, 8, 6), new BitTimingEntry(16000000, 83333, 625, 12, 8, 6), new BitTimingEntry(16000000, 100000, 625, 10, 8, 6), new BitTimingEntry(16000000, 125000, 625, 8, 8, 6), new BitTimingEntry(16000000, 250000, 625, 4, 8, 6), new BitTimingEntry(16000000, 500000, 625, 2, 8, 6), new BitTimingEntry(16000000, 800000, 625, 1, 11, 7), new BitTimingEntry(16000000, 1000000, 625, 1, 8, 6), new BitTimingEntry(16000000, 20000, 750, 50, 10, 4), new BitTimingEntry(16000000, 50000, 750, 20, 10, 4), new BitTimingEntry(16000000, 83333, 750, 12, 10, 4), new BitTimingEntry(16000000, 100000, 750, 10, 10, 4), new BitTimingEntry(16000000, 125000, 750, 8, 10, 4), new BitTimingEntry(16000000, 250000, 750, 4, 10, 4), new BitTimingEntry(16000000, 500000, 750, 2, 10, 4), new BitTimingEntry(16000000, 800000, 750, 1, 13, 5), new BitTimingEntry(16000000, 1000000, 750, 1, 10, 4), new BitTimingEntry(16000000, 20000, 875, 50, 12, 2), new BitTimingEntry(16000000, 50000, 875, 20, 12, 2), new BitTimingEntry(16000000, 83333, 875, 12, 12, 2), new BitTimingEntry(16000000, 100000, 875, 10, 12, 2), new BitTimingEntry(16000000, 125000, 875, 8, 12, 2), new BitTimingEntry(16000000, 250000, 875, 4, 12, 2), new BitTimingEntry(16000000, 500000, 875, 2, 12, 2), new BitTimingEntry(16000000, 800000, 900, 2, 7, 1), new BitTimingEntry(16000000, 1000000, 875, 1, 12, 2)};
		// A negative interfaceNumber falls back to the first vendor-class interface that
		// findCanInterface finds.
		this.usbInterface = device.getInterface(interfaceNumber >= 0 ? interfaceNumber : findCanInterface(device));
	}

	/**
	 * Returns the index of the first interface whose class is 255, the USB vendor-specific class,
	 * or -1 when no interface has that class.
	 */
	private static int findCanInterface(UsbDevice device) {
		int count = device.getInterfaceCount();
		for (int i = 0; i < count; ++i) {
			UsbInterface usbInterface = device.getInterface(i);
			if (usbInterface.getInterfaceClass() == 255) {
				return i;
			}
		}
		Log.i(TAG, "There is no CAN USB class interface");
		return -1;
	}

	/**
	 * Force-claims the interface, then keeps the last bulk endpoint seen in each direction (type 2
	 * is bulk, direction 128 is IN, 0 is OUT); returns true only when the claim succeeded and both
	 * endpoints were found.
	 */
	private boolean claimAndFindEndpoints() {
		if (this.usbConnection.claimInterface(this.usbInterface, true)) {
			Log.i(TAG, "Interface succesfully claimed");
			int count = this.usbInterface.getEndpointCount();
			for (int i = 0; i <= count - 1; ++i) {
				UsbEndpoint endpoint = this.usbInterface.getEndpoint(i);
				UsbEndpoint usbEndpoint = this.usbInterface.getEndpoint(i);
				Log.i("Endpoint " + i, usbEndpoint.toString());
				// The continue stops an endpoint that has just matched as IN from also being
				// tested as OUT.
				if (endpoint.getType() == 2 && endpoint.getDirection() == 128) {
					inEndpoint = endpoint;
					continue;
				}
				if (endpoint.getType() == 2 && endpoint.getDirection() == 0) {
					outEndpoint = endpoint;
				}
			}
			if (this.outEndpoint != null && this.inEndpoint != null) {
				return true;
			} else {
				Log.i(TAG, "Interface does not have an IN or OUT interface");
				return false;
			}
		} else {
			Log.i(TAG, "Interface could not be claimed");
			return false;
		}
	}

	@Override
	public void setListenOnly(boolean listenOnly) {
		if (listenOnly) {
			this.featureFlags |= 1;
		} else {
			// -2 is every bit except bit 0, so only the listen-only bit is cleared.
			this.featureFlags &= -2;
		}
	}

	@Override
	public void setLoopbackEnabled(boolean enabled) {
		if (enabled) {
			this.featureFlags |= 2;
		} else {
			// -3 is every bit except bit 1, so only the loopback bit is cleared.
			this.featureFlags &= -3;
		}
	}

	/**
	 * Reads four bytes low byte first, masking each with 255 so negative bytes don't sign-extend;
	 * bytes 0x10 0x27 0 0 give 10000. It advances the position by four, and a top byte of 0x80 or
	 * more wraps the result negative.
	 */
	public static int readUInt32LE(ByteBuffer buffer) {
		return (buffer.get() & 255) + ((buffer.get() & 255) << 8) + ((buffer.get() & 255) << 16) + ((buffer.get() & 255) << 24);
	}

	void stopDevice() {
		this.setResetMode(0);
	}

	/**
	 * Returns false at the first failed step: host format, bit timing, or start; an exception
	 * thrown during reset or start also yields false.
	 */
	boolean initDevice() {
		if (this.sendHostFormat()) {
			byte[] data = this.getVersionInfo();
			// The 12-byte reply holds four single bytes followed by two little-endian 32-bit
			// words, so the wrapping buffer's own byte order plays no part.
			ByteBuffer buffer = ByteBuffer.wrap(data);
			VersionInfo versionInfo = new VersionInfo();
			versionInfo.versionMajor = buffer.get();
			versionInfo.versionMinor = buffer.get();
			versionInfo.versionPatch = buffer.get();
			versionInfo.versionReserved = buffer.get();
			versionInfo.softwareVersion = readUInt32LE(buffer);
			versionInfo.hardwareVersion = readUInt32LE(buffer);
			Log.i(TAG, "Candle SW: " + versionInfo.softwareVersion + ", HW: " + versionInfo.hardwareVersion);
			boolean ret = this.setBitrate(this.bitrate, this.samplePoint);
			if (!ret) {
				return false;
			} else {
				ByteBuffer timeBuffer = ByteBuffer.wrap(this.getDeviceTime());
				timeBuffer.order(ByteOrder.LITTLE_ENDIAN);
				int time = timeBuffer.getInt();
				try {
					// Channel 0 is reset before it is started; if the start request fails, another
					// reset is sent before returning false.
					this.stopDevice();
					boolean retStart = this.setStartMode(0, 0);
					if (!retStart) {
						this.setResetMode(0);
						return false;
					} else {
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		} else {
			return false;
		}
	}


	@Override
	public void onBusState(int state) {

	}

	@Override
	public void onErrorState(int error) {

	}

	@Override
	public void onBitrateChanged(int bitrate) {

	}

	boolean applyBitTiming(int index, BitTiming timing) {
		return this.setBitTiming(index, timing);
	}

	boolean setStartMode(int index, int flags) {
		return this.setDeviceMode(index, this.MODE_START, flags);
	}

	boolean setResetMode(int index) {
		return this.setDeviceMode(index, this.MODE_RESET, 0);
	}

	/**
	 * Request 4 with the channel in the value field and index 0; the 40-byte reply is ten 32-bit
	 * fields that setBitrate parses.
	 */
	byte[] getBtConstants(int channelId) {
		byte[] data = new byte[40];
		return this.transferControlIn(4, 193, channelId, 0, data, 40);
	}

	byte[] readHardwareTime() {
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// Request 6 with value 1 and the interface id as index fills four bytes, which initDevice
		// reads as a little-endian int.
		return this.transferControlIn(6, 193, 1, usbInterface.getId(), buffer.array(), buffer.array().length);
	}

	/**
	 * Request 5 with value 1 and the interface id as index; initDevice parses the 12 bytes it
	 * returns.
	 */
	byte[] getVersionInfo() {
		ByteBuffer buffer = ByteBuffer.allocate(12);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		return this.transferControlIn(5, 193, 1, usbInterface.getId(), buffer.array(), buffer.array().length);
	}

	/**
	 * Sends five little-endian ints, 20 bytes, in the order propSeg, phaseSeg1, phaseSeg2, sjw,
	 * brp, as request 1 with the channel in the value field; the 48 MHz/500000/875 row sends 01 0c
	 * 02 01 06, each followed by three zero bytes.
	 */
	boolean setBitTiming(int index, BitTiming bitTiming) {
		ByteBuffer buffer = ByteBuffer.allocate(20);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(bitTiming.propSeg);
		buffer.putInt(bitTiming.phaseSeg1);
		buffer.putInt(bitTiming.phaseSeg2);
		buffer.putInt(bitTiming.sjw);
		buffer.putInt(bitTiming.brp);
		Log.i("set_bittiming:", HexFormat.toHex(buffer.array()));
		return this.transferControlOut(1, 65, index, 0, buffer.array(), buffer.array().length);
	}

	/**
	 * Sends the mode word then the flags word as request 2; setStartMode(0, 0) sends 01 followed
	 * by seven zero bytes, and setResetMode(0) sends eight zero bytes.
	 */
	boolean setDeviceMode(int index, int mode, int flags) {
		ByteBuffer buffer = ByteBuffer.allocate(8);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(mode);
		buffer.putInt(flags);
		Log.i("set_device_mode:", HexFormat.toHex(buffer.array()));
		return this.transferControlOut(2, 65, index, usbInterface.getId(), buffer.array(), buffer.array().length);
	}

	boolean sendHostFormat() {
		// Host byte-order magic 0xbeef, sent in little-endian order
		HostConfig hostConfig = new HostConfig();
		hostConfig.byteOrderMagic = 0xbeef;
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.putInt(hostConfig.byteOrderMagic);
		byte[] array = new byte[]{
				(byte) 0xef, (byte) 0xbe, 0x0, 0x0
		};
		// Request 0 with value 1 and the interface id as index; the result is true only when the
		// device takes more than zero bytes.
		return this.transferControlOut(0, 65, 1, usbInterface.getId(), array, 4);
	}

	byte[] getDeviceTime() {
		return this.readHardwareTime();
	}

	/**
	 * The request argument, 193 (0xC1: device-to-host, vendor, interface), goes into
	 * controlTransfer's request-type slot and requestCode into its request slot; the response
	 * count is only logged, and the caller's own array is returned.
	 */
	byte[] transferControlIn(int requestCode, int request, int value, int index, byte[] data, int length) {
		int response;
		response = this.usbConnection.controlTransfer(request, requestCode, value, index, data, length, 0);
		Log.i(TAG, "getControlCommand " + requestCode + " Response: " + String.valueOf(response) + ", data: " + HexFormat.toHex(data));
		return data;
	}

	/**
	 * The first argument is compared with each entry's bitrate and the second with its sample
	 * point.
	 */
	boolean setBitrate(int brp, int timeSlotsPerBit) {
		FeatureInfo featureInfo = new FeatureInfo();
		byte[] constants = this.getBtConstants(0);
		ByteBuffer buffer = ByteBuffer.allocate(40);
		buffer = ByteBuffer.wrap(constants);
		// Fields are read in reply order; only fclkCan takes part in choosing a table row.
		featureInfo.feature = readUInt32LE(buffer);
		featureInfo.fclkCan = readUInt32LE(buffer);
		featureInfo.tseg1Min = readUInt32LE(buffer);
		featureInfo.tseg1Max = readUInt32LE(buffer);
		featureInfo.tseg2Min = readUInt32LE(buffer);
		featureInfo.tseg2Max = readUInt32LE(buffer);
		featureInfo.sjwMax = readUInt32LE(buffer);
		featureInfo.brpMin = readUInt32LE(buffer);
		featureInfo.brpMax = readUInt32LE(buffer);
		featureInfo.brpInc = readUInt32LE(buffer);
		Log.i(TAG, "Feature: " + featureInfo.feature + " Fclk_CAN: " + featureInfo.fclkCan + " tseg1_min: " + featureInfo.tseg1Min + ", " + featureInfo);
		// No match returns false: a 16 MHz adapter asked for 10000 at 875 finds no row, and so
		// does a 48 MHz adapter asked for 800000 at 875, whose 800000 rows use 500, 600, 750 and
		// 867.
		for (BitTimingEntry timingTable : this.bitTimingTable) {
			if (timingTable.getClock() != featureInfo.fclkCan || timingTable.getBitrate() != brp || timingTable.getSamplePoint() != timeSlotsPerBit) {
				continue;
			}
			return this.applyBitTiming(0, timingTable.getTiming());
		}
		return false;
	}


	/**
	 * Request type 65 (0x41: host-to-device, vendor, interface) with a 500 ms timeout; returns
	 * true only for a positive byte count, so an error result or a zero-length transfer gives
	 * false.
	 */
	boolean transferControlOut(int requestCode, int request, int value, int index, byte[] data, int length) {
		int response;
		response = this.usbConnection.controlTransfer(request, requestCode, value, index, data, length, 500);
		Log.i(TAG, "setControlCommand " + requestCode + " Response: " + String.valueOf(response) + ", data: " + HexFormat.toHex(data));
		return response > 0;

	}

	@Override
	public void onFrameReceived(CanListener.CanFrame frame) {

	}

	@Override
	public void onTxComplete(int requestId) {

	}

	@Override
	public void onRxOverflow(int numFrames) {

	}

	@Override
	public void disconnect() {
		// The reset goes out first, while the interface is still claimed and the connection open;
		// releasing and closing come last because later transfers would have no connection.
		this.stopDevice();
		flushFrameBuffer();
		eventReceiver();
		this.usbConnection.releaseInterface(usbInterface);
		this.usbConnection.close();
		this.connected = false;
	}

	/**
	 * Returns false without closing anything when claiming or endpoint discovery fails; an
	 * initDevice failure calls disconnect, which closes the connection.
	 */
	@Override
	public boolean connect() {
		if (claimAndFindEndpoints()) {
			UsbRequest usbRequest = new UsbRequestHelper();
			// The request is bound to the bulk IN endpoint found by claimAndFindEndpoints.
			usbRequest.initialize(usbConnection, inEndpoint);
			sessionReceiver();
			prefs();
			queueRequest(usbRequest, outEndpoint);
			// The flags are set before initDevice so that its failure path, through disconnect,
			// leaves connected false.
			this.active = true;
			this.connected = true;
			boolean isInit = this.initDevice();
			if (isInit) {
				Log.i("Canable", "successfully connected");
				return true;
			} else {
				Log.i("Canable", "connect failure");
				this.disconnect();
				return false;
			}
		} else {
			this.connected = false;
			return false;
		}
	}

	/**
	 * Table row pairing the lookup keys with the BitTiming that setBitrate hands to
	 * applyBitTiming.
	 */
	class BitTimingEntry {
		int bitrateClock;
		int bitrate;
		int samplePoint;
		BitTiming timing;

		public BitTimingEntry(int bitrateClock, int bitrate, int samplePoint, int brp, int phaseSeg1, int phaseSeg2) {
			this.bitrateClock = bitrateClock;
			this.bitrate = bitrate;
			this.samplePoint = samplePoint;
			this.timing = new BitTiming();
			this.timing.brp = brp;
			this.timing.phaseSeg1 = phaseSeg1;
			this.timing.phaseSeg2 = phaseSeg2;
			// Every entry uses one quantum for sjw and propSeg; only brp and the two phase
			// segments differ between rows.
			this.timing.sjw = 1;
			this.timing.propSeg = 1;
		}

		int getClock() {
			return this.bitrateClock;
		}

		int getBitrate() {
			return this.bitrate;
		}

		int getSamplePoint() {
			return this.samplePoint;
		}

		BitTiming getTiming() {
			return this.timing;
		}
	}

	class HostConfig {
		/**
		 * Holds the byte-order word that sendHostFormat describes.
		 */
		int byteOrderMagic;
	}

	/**
	 * Filled by initDevice from getVersionInfo's reply, in field order.
	 */
	class VersionInfo {
		byte versionMajor;
		byte versionMinor;
		byte versionPatch;
		byte versionReserved;
		int softwareVersion;
		int hardwareVersion;
	}

	/**
	 * Written to the adapter by setBitTiming in the order propSeg, phaseSeg1, phaseSeg2, sjw, brp.
	 */
	class BitTiming {
		int propSeg;
		int phaseSeg1;
		int phaseSeg2;
		int sjw;
		int brp;
	}

	/**
	 * Filled by setBitrate from the 40-byte getBtConstants reply, one 32-bit field each in
	 * declaration order.
	 */
	class FeatureInfo {
		int feature;
		int fclkCan;
		int tseg1Min;
		int tseg1Max;
		int tseg2Min;
		int tseg2Max;
		int sjwMax;
		int brpMin;
		int brpMax;
		int brpInc;
	}


}
