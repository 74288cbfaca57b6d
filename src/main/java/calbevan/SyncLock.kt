package calbevan

/**
 * Its class object is the monitor DeviceProvider locks while it makes the device id.
 */
class SyncLock
