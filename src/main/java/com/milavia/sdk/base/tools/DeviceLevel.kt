package com.`milavia`.sdk.base.tools

/**
 * DeviceLevel 枚举类表示设备的不同等级，可能值包括：
 *
 *  * [Undefined] - 未定义的设备等级
 *  * [VeryLow] - 非常低的设备等级
 *  * [Low] - 较低的设备等级
 *  * [Middle] - 中等设备等级
 *  * [High] - 较高的设备等级
 *  * [VeryHigh] - 非常高的设备等级
 *
 */
enum class DeviceLevel(val code: Int) {
    /**
     * Codes rise with the enum order, so compareTo between levels follows the code.
     */
    Undefined(0), VeryLow(1), Low(2), Middle(3), High(4), VeryHigh(5);

    companion object {
        /**
         * Codes with no matching entry, including negative ones, return def.
         */
        @JvmStatic
        fun getLevel(code: Int, def: DeviceLevel = Undefined): DeviceLevel {
            for (level in entries) {
                if (level.code == code) {
                    return level
                }
            }
            return def
        }
    }

}
