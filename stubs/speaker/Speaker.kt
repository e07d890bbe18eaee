// Stand-in for the speaker, a Bluetooth device this machine lacks, on Robolectric's Bluetooth
// shadows. It plays both sides of the speaker: the classic (A2DP) device that the phone plays music
// to, and the Bluetooth LE device that advertises itself and takes text commands. Its answers come
// from its own state.
package stubs.speaker

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

class Speaker(private val context: Context, address: String = "12:34:56:78:9A:BC") {
    var firmwareVersion = "2.1.7"
    var audioSource = "BT"
    var audioPrompt = "ON"
    /** Every command line received over Bluetooth LE, without its CR LF. */
    val received: MutableList<String> = CopyOnWriteArrayList()

    private val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    private val classicBytes = address.split(":").map { it.toInt(16).toByte() }
    val device: BluetoothDevice = adapter.getRemoteDevice(address)
    /** The LE side's address: the classic one with its first byte inverted and its two top bits set. */
    val leDevice: BluetoothDevice = adapter.getRemoteDevice(
            (listOf((classicBytes[0].toInt().inv() and 0xff) or 0xc0) + classicBytes.drop(1).map { it.toInt() and 0xff })
                    .joinToString(":") { String.format("%02X", it) })

    private val service = BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
    private val readCharacteristic = BluetoothGattCharacteristic(READ,
            BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_READ)
    private val writeCharacteristic = BluetoothGattCharacteristic(WRITE,
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)
    private val a2dp: BluetoothA2dp
    private var gatt: BluetoothGatt? = null
    private val pending = StringBuilder()

    init {
        shadowOf(device).setName("Creative HALO")
        shadowOf(leDevice).setName("Creative HALO BLE")
        readCharacteristic.addDescriptor(BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
        readCharacteristic.value = ByteArray(0)
        service.addCharacteristic(readCharacteristic)
        service.addCharacteristic(writeCharacteristic)
        shadowOf(leDevice).setGattConnectionInterceptor { connected(it) }

        // The phone's A2DP proxy; every later request for one gets this same proxy.
        var proxy: BluetoothProfile? = null
        adapter.getProfileProxy(context, object : BluetoothProfile.ServiceListener {
            override fun onServiceConnected(profile: Int, p: BluetoothProfile) { proxy = p }
            override fun onServiceDisconnected(profile: Int) {}
        }, BluetoothProfile.A2DP)
        shadowOf(Looper.getMainLooper()).idle()
        a2dp = proxy as BluetoothA2dp
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp)
        advertise()
    }

    /** Connects over A2DP; [announce] sends the connection broadcast that Android sends. */
    fun connectA2dp(announce: Boolean = true) {
        shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED)
        if (announce) announce(BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_CONNECTING)
    }

    fun disconnectA2dp() {
        shadowOf(a2dp).removeDevice(device)
        announce(BluetoothProfile.STATE_DISCONNECTED, BluetoothProfile.STATE_CONNECTED)
    }

    /** Sends [line] to the phone as a notification of the read characteristic. */
    fun notify(line: String) {
        val g = gatt ?: return
        readCharacteristic.value = "$line\r\n".toByteArray(Charsets.US_ASCII)
        shadowOf(g).gattCallback.onCharacteristicChanged(g, readCharacteristic)
    }

    /** Advertises the LE side: name, service, and the classic address reversed as manufacturer data. */
    private fun advertise() {
        val name = "Creative HALO BLE".toByteArray(Charsets.US_ASCII)
        val serviceId = SERVICE.mostSignificantBits.ushr(32).toInt()
        val adv = byteArrayOf(2, 0x01, 0x06) +
                byteArrayOf((name.size + 1).toByte(), 0x09) + name +
                byteArrayOf(3, 0x03, serviceId.toByte(), (serviceId shr 8).toByte()) +
                byteArrayOf(9, 0xff.toByte(), (MANUFACTURER_ID and 0xff).toByte(), (MANUFACTURER_ID shr 8).toByte()) +
                classicBytes.reversed()
        val record = ReflectionHelpers.callStaticMethod<ScanRecord>(ScanRecord::class.java, "parseFromBytes",
                ClassParameter.from(ByteArray::class.java, adv))
        val result = ScanResult(leDevice, record, -50, System.nanoTime())
        // Every scan started from now on sees it.
        shadowOf(adapter.bluetoothLeScanner).addScanResult(result)
    }

    private fun announce(state: Int, previous: Int) {
        context.sendBroadcast(Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, state)
                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, previous)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device))
    }

    private fun connected(g: BluetoothGatt) {
        gatt = g
        val shadow = shadowOf(g)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(readCharacteristic)
        shadow.setGattCallback(Link(shadow.gattCallback))
        Handler(Looper.getMainLooper()).post { shadow.notifyConnection(leDevice.address) }
    }

    /** Takes each command line once all its chunks are in; it is listed once it has been handled. */
    private fun receive(line: String) {
        when {
            line == "AT+AS?" -> notify("+AS:$audioSource")
            line == "AT+RING?" -> notify("+RING:$audioPrompt")
            line.startsWith("AT+AS=") -> audioSource = line.substringAfter("=")
            line.startsWith("AT+RING=") -> audioPrompt = line.substringAfter("=")
        }
        received.add(line)
    }

    /** Sits between the phone's GATT and the app's callback: serves reads and takes writes. */
    private inner class Link(private val app: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) =
                app.onConnectionStateChange(g, status, newState)

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)

        override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic) =
                app.onCharacteristicChanged(g, c)

        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) =
                app.onDescriptorWrite(g, d, status)

        override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
            c.value = "VER=$firmwareVersion\r\n".toByteArray(Charsets.US_ASCII)
            app.onCharacteristicRead(g, c, c.value, status)
        }

        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            val lines = synchronized(pending) {
                pending.append(String(c.value, Charsets.US_ASCII))
                val done = pending.lastIndexOf("\r\n")
                if (done < 0) emptyList() else pending.substring(0, done).split("\r\n").also { pending.delete(0, done + 2) }
            }
            app.onCharacteristicWrite(g, c, status)
            lines.forEach(::receive)
        }
    }

    companion object {
        const val MANUFACTURER_ID = 1006
        val SERVICE: UUID = UUID.fromString("00006677-0000-1000-8000-00805F9B34FB")
        val READ: UUID = UUID.fromString("00008888-0000-1000-8000-00805F9B34FB")
        val WRITE: UUID = UUID.fromString("00008877-0000-1000-8000-00805F9B34FB")
        val CLIENT_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB")
    }
}
