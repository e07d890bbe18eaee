package melvetec.creative.com.xpectra

import java.util.UUID

private const val MANUFACTURER_ID = 0x03EE
private const val CLASSIC_NAME = "Creative HALO"
private const val BLE_NAME = "Creative HALO BLE"
private const val TAG = "XpectraApplication"
private const val ATS2825S_MTU = 0x0096

/**
 * 16-bit ids 6677, 8888 and 8877 expanded onto the standard Bluetooth base UUID.
 */
internal val READ_SRV_UUID = UUID.fromString("00006677-0000-1000-8000-00805F9B34FB")
internal val READ_CHAR_UUID = UUID.fromString("00008888-0000-1000-8000-00805F9B34FB")
internal val WRITE_CHAR_UUID = UUID.fromString("00008877-0000-1000-8000-00805F9B34FB")
