/*
 * Holds the app's persisted settings and runs a Bluetooth LE control link to a speaker that is
 * first seen as a classic A2DP device. renewBluetoothService gets the A2DP proxy and passes each
 * connected device named CLASSIC_NAME to brConnected. brConnected watches the RxBleClient state
 * and calls scan once it is READY. scan works out the LE address, reuses a GATT connection if one
 * exists or scans for the device, then hands it to DeviceConnector. readInfoAndSync and the
 * command builders use the shared conn observable to parse device replies into the lazily loaded
 * Store and to write Store state back as text commands.
 */
package melvetec.creative.com.xpectra

import android.app.Application
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.ParcelUuid
import android.util.Log
import java.util.UUID

import com.google.gson.Gson
import com.pgyersdk.crash.PgyCrashManager
import com.polidea.rxandroidble.RxBleClient
import com.polidea.rxandroidble.RxBleConnection
import com.polidea.rxandroidble.scan.ScanFilter
import com.polidea.rxandroidble.scan.ScanSettings

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject

import melvetec.creative.com.xpectra.models.Pattern
import melvetec.creative.com.xpectra.models.PatternColorMode
import melvetec.creative.com.xpectra.models.Store

/**
 * Key of the manufacturer-specific data that the scan filter requires, so only advertisements from
 * this manufacturer id match.
 */
private const val MANUFACTURER_ID = 0x03EE
private const val CLASSIC_NAME = "Creative HALO"
private const val BLE_NAME = "Creative HALO BLE"
private const val TAG = "XpectraApplication"
private const val ATS2825S_MTU = 0x0096

/**
 * READ_SRV_UUID is also the service UUID the scan filter requires; WRITE_CHAR_UUID is the
 * characteristic that every send writes to.
 */
internal val READ_SRV_UUID = UUID.fromString("00006677-0000-1000-8000-00805F9B34FB")
internal val READ_CHAR_UUID = UUID.fromString("00008888-0000-1000-8000-00805F9B34FB")
internal val WRITE_CHAR_UUID = UUID.fromString("00008877-0000-1000-8000-00805F9B34FB")

class XpectraApplication : Application() {
    // Shared connection observable that every command pipeline flatMaps over; while it is null,
    // send and readInfoAndSync do nothing.
    var conn: Observable<RxBleConnection>? = null
    // brDisconnected cancels these three subscriptions and completes connPublishSubject.
    // stateChanged is also replaced on each brConnected call, so only one state watcher is live.
    var notifySubscription: Subscription? = null
    var stateSubscription: Subscription? = null
    var stateChanged: Subscription? = null
    var connPublishSubject: PublishSubject<Void>? = null
    // Closed and requested again in renewBluetoothService, so at most one A2DP proxy is held at a
    // time.
    private var a2dpProfileProxy: BluetoothA2dp? = null
    private var a2dpAddress: String? = null
    private var scanSubscription: Subscription? = null
    val sharedPreference: SharedPreferences by lazy {
        getSharedPreferences("Xpectra", Context.MODE_PRIVATE)
    }

    private val bluetoothManager: BluetoothManager by lazy {
        getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    }

    private val rxBleClient: RxBleClient by lazy {
        RxBleClient.create(this)
    }

    // Maps each pattern id in the echo config to its category, using the first and third
    // destructured components; a later duplicate id overwrites an earlier one, and a null config
    // gives an empty map. parseValue uses it to turn a +GP id into a category.
    private val categoryById: Map<Int, String> by lazy {
        val result = mutableMapOf<Int, String>()
        val config = Config.echoConfig(this)
        config?.patterns?.list?.forEach { (id, _, category) ->
            result[id] = category
        }
        result
    }

    // This list comes straight from the pattern config, not from store.patterns. parseValue finds
    // an index in this list but writes it to store.selectedPatternIndex, so the index is only
    // right while both lists hold the same patterns in the same order.
    val patterns: List<Pattern>? by lazy {
        val config = Config.patternConfig(this)
        config?.patterns
    }

    internal val gson: Gson by lazy {
        GsonProvider()
    }

    // Read from preferences on first access. A missing or empty value, or JSON that fails to
    // parse, falls back to a new Store seeded with the configured patterns and index 0.
    val store: Store by lazy {
        var store: Store? = null
        val str = sharedPreference.getString("store", null)
        if (!str.isNullOrEmpty()) {
            try {
                store = gson.fromJson(str, Store::class.java)
            } catch (e: Exception) {
                Log.w("Store", e)
            }
        }
        if (store == null) {
            store = Store()
            store.patterns = Config.patternConfig(this)?.patterns?.toMutableList()
            store.selectedPatternIndex = 0
        }
        store!!
    }

    val translator: StringTranslator by lazy { StringTranslator(this) }

    override fun onCreate() {
        super.onCreate()
        PgyCrashManager.register(this)
    }

    // Serializes the whole Store as one JSON string under the same key the lazy store reads;
    // apply() writes it asynchronously.
    fun persistStore() {
        sharedPreference.edit().putString("store", this.gson.toJson(store)).apply()
    }

    // Skipped entirely when Bluetooth is unavailable. The old proxy is closed before a new one is
    // requested, and the listener runs brConnected for each already-connected A2DP device whose
    // name matches.
    fun renewBluetoothService() {
        rxBleClient.let {
            if (it.state != RxBleClient.State.BLUETOOTH_NOT_AVAILABLE) {
                a2dpProfileProxy?.let { p ->
                    bluetoothManager.adapter?.closeProfileProxy(BluetoothProfile.A2DP, p)
                }
                bluetoothManager.adapter?.getProfileProxy(this, object : BluetoothProfile.ServiceListener {
                    override fun onServiceDisconnected(profile: Int) {
                        a2dpProfileProxy = null
                    }

                    override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                        a2dpProfileProxy = proxy as BluetoothA2dp
                        proxy.connectedDevices.filter { d ->
                            checkCandidateDevice(d)
                        }.forEach { d -> brConnected(d) }
                    }
                }, BluetoothProfile.A2DP)
            }
        }
    }

    // Matches on the exact advertised classic name only; a null name never matches.
    fun checkCandidateDevice(device: BluetoothDevice): Boolean = device.name == CLASSIC_NAME

    fun brConnected(device: BluetoothDevice) {
        if (checkCandidateDevice(device)) {
            this.stateChanged?.unsubscribe()
            // startWith(current state) makes an adapter that is already READY start a scan right
            // away; each later change back to READY starts another scan.
            this.stateChanged = rxBleClient.observeStateChanges().startWith(rxBleClient.state).doOnUnsubscribe(CancelObservingAction).subscribe { state ->
                when (state) {
                    RxBleClient.State.READY -> {
                        scan(device.address)
                    }
                    RxBleClient.State.BLUETOOTH_NOT_AVAILABLE -> {
                        // basically no functionality will work here
                        Log.e(TAG, "Bluetooth not available")
                    }
                    RxBleClient.State.LOCATION_PERMISSION_NOT_GRANTED -> {
                        // scanning and connecting will not work
                        Log.e(TAG, "ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION required.")
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            val i = Intent(this, PermissionRequestActivity::class.java)
                            // NEW_TASK is required because the activity is started from the
                            // Application context rather than from an Activity.
                            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(i)
                        }
                    }
                    RxBleClient.State.BLUETOOTH_NOT_ENABLED -> {
                        // scanning and connecting will not work
                        Log.d(TAG, "BluetoothAdapter disabled.")
                    }
                    RxBleClient.State.LOCATION_SERVICES_NOT_ENABLED -> {
                        // scanning will not work
                        Log.e(TAG, "Location services required.")
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            val i = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(i)
                        }
                    }
                }
            }
        }
    }

    // Only reacts to the matching speaker; it ends the connection subject and stops scanning,
    // notifications and state watching, but leaves conn as it is.
    fun brDisconnected(device: BluetoothDevice) {
        if (checkCandidateDevice(device)) {
            this.connPublishSubject?.onCompleted()
            this.scanSubscription?.unsubscribe()
            this.notifySubscription?.unsubscribe()
            this.stateSubscription?.unsubscribe()
            this.stateChanged?.unsubscribe()
        }
    }

    // The LE address is the classic address with the first byte inverted and its two top bits set
    private fun requiredAddressLE(address: ByteArray) = address.mapIndexed { idx, b ->
        if (idx == 0) {
            // Example: first byte 0x5A inverts to 0xA5, and OR 0xC0 gives 0xE5, so
            // 5A:11:22:33:44:55 becomes E5:11:22:33:44:55; the other bytes pass through as
            // uppercase hex.
            String.format("%02X", (b.toInt().inv() and 0xff) or 0xc0)
        } else {
            String.format("%02X", b)
        }
    }
            .joinToString(":")

    // The address must be colon-separated hex. The derived LE address is uppercase and is compared
    // by exact string with the addresses of connected GATT devices.
    fun scan(address: String = a2dpAddress!!) {
        val connect = DeviceConnector(this)
        // Each pair is parsed with toInt(16) and then narrowed with toByte, so values above 7F
        // become negative bytes but keep their bit pattern.
        val macAddress = address.split(":").map { s: String -> s.toInt(16).toByte() }.toByteArray()
        val addressLE = requiredAddressLE(macAddress)

        // Completes the previous connection subject before a new connection is started.
        this.connPublishSubject?.onCompleted()

        val connectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT)
        val foundDevice = connectedDevices.filter { connectedDevice ->
            connectedDevice.address == addressLE
        }.firstOrNull()

        // A device already connected over GATT at the derived address is connected directly and no
        // scan runs.
        if (foundDevice != null) {
            Log.d(TAG, "Found ${foundDevice.name}:${foundDevice.address} already connected")
            connect(rxBleClient.getBleDevice(foundDevice.address))
        } else {
            // The filter expects the classic address bytes in reverse order, e.g.
            // 5A:11:22:33:44:55 becomes 55 44 33 22 11 5A.
            val manufacturerData = macAddress.toList().reversed().toByteArray()

            Log.d(TAG, "Scan for BLE corresponding to ${address} -> ${addressLE}.")
            val scan = rxBleClient.scanBleDevices(
                    ScanSettings.Builder()
                            .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                            .build(),
                    ScanFilter.Builder()
                            .setDeviceName(BLE_NAME)
                            .setManufacturerData(MANUFACTURER_ID, manufacturerData)
                            .setServiceUuid(ParcelUuid(READ_SRV_UUID))
                            .build())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnUnsubscribe { Log.i(TAG, "Unsubscribing") }
                    .first()
            // first() stops the scan after the first matching device. The classic-to-LE address
            // pairing is then persisted before connecting. An earlier scan still running is stopped.
            scanSubscription?.unsubscribe()
            scanSubscription = scan.subscribe(
                    { scanResult ->
                        Log.d(TAG, "Found Device: ${scanResult.bleDevice.name}, connecting...")
                        // Records classic address to BLE address so the pairing survives restarts;
                        // the map is cleared again by resetToFactory.
                        store.macAddressMap.put(address, scanResult.bleDevice!!.macAddress)
                        persistStore()
                        connect(scanResult.bleDevice)
                    }, { e -> Log.e(TAG, e.toString()) })
        }
    }

    // Queues three independent pipelines on the same connection. The first read is parsed as UTF-8
    // text, and the notification subscription is kept so brDisconnected can stop it. The last read
    // only triggers pushing Store state (a full sync when the LED is on, otherwise just the off
    // command) followed by the AtAsQuery step.
    fun readInfoAndSync() {
        conn?.let { c ->
            Log.d(TAG, "O2. Enqueue firmware version retrieve")
            c.flatMap(ReadCharacteristic).doOnNext { byteArray ->
                parseValue(byteArray.toString(Charsets.UTF_8))
            }.subscribe({ }, { e -> Log.e(TAG, e.toString()) })

            Log.d(TAG, "O3. Enqueue subscribe notification")
            notifySubscription = c.flatMap(SetupReadNotification).doOnNext {
                Log.d(TAG, "Notification set up")
            }.flatMap { x -> x }.doOnUnsubscribe {
                Log.d(TAG, "Notification unsubscribed")
            }.subscribe({ byteArray ->
                (byteArray.toString(Charsets.US_ASCII)).let { s ->
                    Log.d(TAG, "Notified: " + s)
                    parseValue(s)
                }
            }, { e -> Log.e(TAG, e.toString()) })

            Log.d(TAG, "O4. Enqueue sync audio source & audio prompts & patterns.")
            c.flatMap(ReadCharacteristic).doOnNext{
                if (store.ledOn) {
                    sync()
                } else {
                    setOnOff()
                }
            }.flatMap { c.flatMap(AtAsQuery) }.subscribe(LogSyncOk, LogReadFailure)
        }
    }

    // The patterns are tried in a fixed order, and the first one that matches at the start of the
    // value wins, so one value updates at most one Store field.
    private fun parseValue(value: String) {
        Log.d(TAG, "Parse value: " + value)
        val verRegex = Regex("""^VER=(\S+)""")
        val audioSrcRegex = Regex("""^\+AS:(BT|AUX)\b""")
        val audioPromptRegex = Regex("""^\+RING:(OFF|ON)\b""")
        val selectedPatternRegex = Regex("""^\+GP\$(\d+)\$([a-zA-Z0-9;]+)\$${'$'}""")
        verRegex.find(value)?.let { result ->
            this.store.firmwareVersion = result.groupValues[1]
            Log.d(TAG, "FirmwareVersion: ${this.store.firmwareVersion}")
        } ?: let {
            audioSrcRegex.find(value)?.let { result ->
                this.store.audioSource = if (result.groupValues[1] == "BT") 0 else 1
                Log.d(TAG, "AudioSource: ${this.store.audioSource}")
            } ?: let {
                audioPromptRegex.find(value)?.let { result ->
                    this.store.audioPrompt = if (result.groupValues[1] == "OFF") 0 else 1
                    Log.d(TAG, "AudioPrompt: ${this.store.audioPrompt}")
                } ?: let {
                    selectedPatternRegex.find(value)?.let { result ->
                        Log.d(TAG, result.groupValues.toString())
                        // Example: "+GP$1$5$" gives n=1 and extra=5, and selects the first pattern
                        // whose code equals the category for id 5. An extra of 0 means the LED is
                        // off. A group 2 that is no decimal number (letters or ';') is ignored.
                        val n = result.groupValues[1].toInt(10)
                        val extra = result.groupValues[2].toIntOrNull(10) ?: return@let
                        // Only replies that report exactly one entry are acted on.
                        if (n != 1) {
                            Log.d(TAG, "number should be 1")
                        } else if (extra == 0) {
                            store.ledOn = false
                        } else {
                            Log.d(TAG, "Category: " + categoryById[extra])
                            this.store.ledOn = true
                            patterns?.let { patterns ->
                                val idx = patterns.indexOfFirst { p ->
                                    p.code == categoryById[extra]
                                }
                                // A category with no matching pattern leaves the current selection
                                // unchanged, although ledOn has already been set.
                                if (idx != -1) {
                                    store.selectedPatternIndex = idx
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // With no argument, this re-sends the stored value; 0 selects BT and any other index selects
    // AUX.
    fun setAudioSource(index: Int = store.audioSource) {
        send("AT+AS=${if (index == 0) "BT" else "AUX"}\r\n")
    }

    fun setAudioPrompt(index: Int = store.audioPrompt) {
        send("AT+RING=${if (index == 0) "OFF" else "ON"}\r\n")
    }

    fun send(cmd: String) {
        Log.d(TAG, "[${cmd.length}]: ${cmd}")
        // The command is sent as ASCII bytes through a long write, so the library splits text
        // longer than one packet. Errors are only logged, and nothing is sent while conn is null.
        conn?.let { c ->
            c.flatMap { connection ->
                Observable.just(connection.createNewLongWriteBuilder())
            }.flatMap { builder ->
                builder.setCharacteristicUuid(WRITE_CHAR_UUID)
                        .setBytes(cmd.toByteArray(Charsets.US_ASCII))
                        .build()
            }.subscribe({ }, { e ->
                Log.d(TAG, "Error on sendWrite: " + e.toString())
            })
        }
    }

    // Frames commands as GP$count$items$ plus CRLF, e.g. ("a","b") gives GP$2$a;b$ and an empty
    // list gives GP$0$$.
    fun joinedCommand(cmd: List<String>): String = "GP$${cmd.size}$${cmd.joinToString(";")}$\r\n"
    fun joinedCommand(vararg cmd: String): String = joinedCommand(cmd.toList())

    // Example: pattern code x, mode id 2 and colors FF0000,00FF00 give lx,a,2:FF000000FF00.
    // Returns null for non-customizable modes.
    fun colorsCmd(
        pattern: Pattern = this.store.selectedPattern,
        mode: PatternColorMode = pattern.selectedMode
    ): String? = if (mode.customizable) "l${pattern.code},a,${mode.id}:${mode.colors?.joinToString("")}" else null

    // Sets one color slot; index must lie within mode.colors, and a mode with no colors list gives
    // null.
    fun colorCmd(
        pattern: Pattern = this.store.selectedPattern,
        mode: PatternColorMode = pattern.selectedMode,
        index: Int
    ): String? = if (mode.customizable) mode.colors?.get(index)?.let { color -> "l${pattern.code},s,${index}:$color" } else null

    // Unlike colorsCmd this never returns null: fixed modes send their default colors, or * when
    // none are defined.
    fun flickerCmd(
        pattern: Pattern = this.store.selectedPattern,
        mode: PatternColorMode = pattern.selectedMode
    ): String? {
        val colorComponent = if (mode.customizable) {
            mode.colors?.joinToString("")
        } else {
            (mode.defaultColor?.joinToString("") ?: "*")
        }
        return "l${pattern.code},a,${mode.id}:$colorComponent"
    }

    fun toggleCmd(
        pattern: Pattern? = null
    ): String? {
        val code = pattern?.code ?: "all"
        // Example: no pattern with the LED on gives etof,all:1.
        return "e${"tof"},${code}:${ if (this.store.ledOn) "1" else "0"}"
    }

    fun luxCmd(
        lux: Double? = null,
        pattern: Pattern = this.store.selectedPattern
    ): String? {
        // Null when the pattern forbids lux editing or has no current lux value; otherwise the
        // explicit argument overrides the stored value.
        if (!pattern.properties.allowLuxEditing) {
            return null
        }
        pattern.properties.lux?.let { prop ->
            prop.value?.let { curVal ->
                val value = ( lux ?: curVal) * 255
                // Scaled by 255 and rounded half up, e.g. 0.5 gives 128, which is 80, and 1.0
                // gives FF; results above 255 produce more than two hex digits.
                return "e${"lux"},${pattern.code}:${String.format("%02X", (value + 0.5).toInt())}"
            }
        }
        return null
    }

    fun speedCmd(
        speed: Double? = null,
        pattern: Pattern = this.store.selectedPattern
    ): String? {
        if (!pattern.properties.allowSpeedEditing) {
            return null
        }
        pattern.properties.speed?.let { prop ->
            prop.value?.let { curVal ->
                val value = ( speed ?: curVal ) * 10
                // Scaled by 10 and rounded half up, e.g. 1.55 gives 16, which is 10 in hex, and
                // 1.5 gives 0F.
                return "e${"spd"},${pattern.code}:${String.format("%02X", (value + 0.5).toInt())}"
            }
        }
        return null
    }

    fun pulseCmd(
        pulse: Boolean? = null,
        pattern: Pattern = this.store.selectedPattern
    ): String? {
        if (!pattern.properties.allowMusicEditing) {
            return null
        }
        // The explicit argument wins, then the stored music value, then true. When editing is
        // allowed, the music property must not be null.
        return "e${"btm"},${pattern.code}:${(pulse ?: pattern.properties.music!!.value ?: true ).let {
            if (it) "1" else "0"
        }}"
    }

    // Each set helper sends a one-item GP frame and returns null without sending when its builder
    // returns null.
    fun setPulse(): Unit? = this.pulseCmd()?.let {
        send(joinedCommand(it))
    }

    fun setColors(): Unit? = this.colorsCmd()?.let {
        send(joinedCommand(it))
    }

    fun setColor(index: Int): Unit? = this.colorCmd(index = index)?.let {
        send(joinedCommand(it))
    }

    fun setFlicker(): Unit? = this.flickerCmd()?.let {
        send(joinedCommand(it))
    }

    fun setOnOff(): Unit? = this.toggleCmd()?.let {
        send(joinedCommand(it))
    }

    fun setLux(): Unit? = this.luxCmd()?.let {
        send(joinedCommand(it))
    }

    fun setSpeed(): Unit? = this.speedCmd()?.let {
        send(joinedCommand(it))
    }

    // Batches the pattern state into one GP frame. flickerCmd always yields a command, so the
    // count is between 1 and 4.
    fun sync() {
        val cmds = mutableListOf<String>()
        this.flickerCmd()?.let {
            cmds.add(it)
        }

        this.luxCmd()?.let {
            cmds.add(it)
        }

        this.speedCmd()?.let {
            cmds.add(it)
        }

        this.pulseCmd()?.let {
            cmds.add(it)
        }

        send(joinedCommand(cmds))
    }

    // The device reset is queued first, then the in-memory Store drops saved address pairs and
    // returns to the configured patterns; it reaches preferences only on a later persistStore
    // call.
    fun resetToFactory() {
        send(joinedCommand("erst"))
        store.macAddressMap.clear()
        store.patterns = Config.patternConfig(this)?.patterns?.toMutableList()
        store.selectedPatternIndex = 0
    }
}
