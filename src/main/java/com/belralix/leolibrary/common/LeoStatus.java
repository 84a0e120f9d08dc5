package com.belralix.leolibrary.common;

import com.belralix.leolibrary.localization.LeoString;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * get() and the native calls use getStatus(), not ordinal(), and the two can differ. For example,
 * a constant declared out of code order would have an ordinal that differs from its code.
 */
public enum LeoStatus {	

	DONE(0),                        ///< operation completed fine
	PENDING(1),                     ///< Operation was invoked and it is pending
	ERROR(2),                       ///< General error
	ITEMS_NOT_FOUND(3),             ///< The find operation was unable to get the information requested.
	NO_DATA(4),                     ///< Information was unavailable
	INVALID_PARAMETERS(5),          ///< Invalid input parameters was given
	/**
	 * Entries marked REMOVED still own their codes, so get() maps them instead of returning null.
	 */
	INVALID_FUNCTION(6),            ///< Function is not implemented (REMOVED)
	ABORTED(7),                     ///< Operation was aborted (REMOVED)
	READ_HOT_KEY(8),                ///< Read vehicle hot key was pressed.
	ERASE_HOT_KEY(9),               ///< Clear DTC on vehicle hot key was pressed.
	INVALID_KEY_PRESS(10),          ///< One of the two hot keys was not pressed.
	OUT_OF_HEAP(11),                ///< Out of heap memory (REMOVED)
	ERROR_QUERY_FUN(12),            ///< Error querying function. (REMOVED)
	LINK_ERROR(13),                 ///< Link error
	LOST_MODULE(14),                ///< Link lost due to unplugged cable or some other link issue.
	ALREADY_ENABLED(15),            ///< Module or pin device already enabled.
	INVALID_PROTOCOL(16),           ///< Attempt to use invalid protocol.
	NOT_CONFIGURED(17),             ///< Module not configured.
	NO_WAKEUP_THIS_PROTOCOL(18),    ///< Module cannot wakeup in this protocol.
	LINK_NOT_OPEN(19),              ///< Link not opened.
	INVALID_STATE(20),              ///< Invalid state.
	NOT_INITIALIZED(21),            ///< Not initialized.
	PROGRAM_FAILED(22),             ///< Program failed.
	ERASE_FAILED(23),               ///< Erase failed.
	TIMEOUT(24),                    ///< Operation timed out.
	NOT_IMPLEMENTED(25),            ///< Operation not implemented.
	UNKNOWN(26),                    ///< Unknown status of operation.
	INVALID_REQUEST(27),            ///< Invalid request
	INTERNAL_ERROR(28),             ///< Internal error
	INIT_FAILED(29),                ///< Initialize failed.
	READ_FAILED(30),                ///< Read failed.
	VERIFY_FAILED(31),              ///< Verify failed.
	INVALID_DEVICE(32),             ///< Invalid device.
	ECC_FAILED(33),                 ///< ECC failed.
	IS_ERASED_FAILED(34),           ///< Is erased failed.
	NOT_FORMATTED(35),              ///< Not formatted.
	FORMAT_FAILED(36),              ///< Format failed.
	INVALID_FORMAT(37),             ///< Invalid format.
	CANCEL(38),                     ///< Update canceled.
	OPEN_FAILED(39),                ///< Open failed.
	CLOSE_FAILED(40),               ///< Close failed.
	WRITE_FAILED(41),               ///< Write failed.
	BUSY(42),                       ///< Resource busy, retry later.
	INVALID_DATA(43),               ///< Invalid data.
	CRC_ERROR(44),                  ///< CRC error.
	OUT_OF_MEMORY(45),              ///< Out of memory.
	NO_IDLE_BUS(46),                ///< Idle bus not detected.
	LOST_ARBITRATION(47),           ///< Lost bus arbitration.
	NOT_A_CODE(48),                 ///< Not a code.
	PREVIOUS_VEH_SELECTED(49),      ///< A previous vehicle was already selected
	TP_IN_PROGRESS(50),             ///< TP in progress on a different channel
	INVALID_TESTER_VERSION(51),     ///< Null pointer passed
	INVALID_RESPONSE(52),           ///< Received ill-formed ECU response
	MEM_WRITE_FAILED(53),           ///< Memory write failed
	MEM_READ_FAILED(54),            ///< Memory read failed
	ALREADY_INITIALIZED(55),        ///< Already Initialized
	SERVICE_NOT_SUPPORTED(56),      ///< Service not supported by internal ECU
	SUBFUNCTION_NOT_SUPPORTED(57),  ///< Subfunction not supported by internal ECU
	BUSY_REPEAT_REQUEST(58),        ///< Busy repeat request received by internal ECU
	CONDITIONS_NOT_CORRECT(59),     ///< Conditions not correct received by internal ECU
	SECURITY_ACCESS_DENIED(60),     ///< Security access requested received by internal ECU
	GENERAL_REJECT(61),             ///< General reject received by internal ECU
	TEST_NOT_LAUNCHED(62),          ///< Internal ECU iodutyStatus signalled test not yet launched
	TEST_IN_PROGRESS(63),           ///< Internal ECU iodutyStatus signalled test is still in progress
	TEST_FINISHED(64),              ///< Internal ECU iodutyStatus signalled test already finished
	TEST_STOPPED(65),               ///< Internal ECU iodutyStatus signalled test already stopped
	LICENSE_DIRECTORY_FULL(66),     ///< There are no more available license directory entries
	LICENSE_TABLE_FULL(67),         ///< There are no more available license entries
	INVALID_LICENSE_SIZE(68),       ///< Incoming license data has an invalid size
	INVALID_LICENSE_DESCRIPTION(69),///< Incoming license data is described as a different type
	LICENSE_DATA_OVERFLOW(70),      ///< Incoming license data contains too much data
	LICENSE_DATA_INCOMPLETE(71),    ///< Incoming license data is not complete
	INVALID_LICENSE_DETECTED(72),   ///< Incoming license data has a critical error inside
	END_OF_STREAM(73),              ///< End of stream in license stream
	NOT_FOUND(74),                  ///< Requested object was not found
	LICENSES_RESET(75),             ///< Licenses have been reset on vehicle request
	ROUTINE_NOT_COMPLETE(76),       ///< Internal ECU signalled routine is not complete
	REQUEST_OUT_OF_RANGE(77),       ///< Internal ECU signalled requested is out of range
	NEED_MORE_TIME(78),             ///< Internal ECU signalled more time is needed
	NOT_ENABLED(79),                ///< Connectivity to a device/service is not enabled yet
	CODE_CONNECT_NOT_LOADED(80),    ///< CodeConnect() failed because it was passed no encrypted data from the Hydra CodeConnect() DLL
	/**
	 * KEY_CYCLE_REQUIRED uses code 81 and STREAM_IS_FULL uses code 82, so get(81) gives
	 * KEY_CYCLE_REQUIRED and get(82) gives STREAM_IS_FULL.
	 */
	KEY_CYCLE_REQUIRED(81),         ///< A Security Access subfunction was requested but the Link Layer needs a key cycle
	STREAM_IS_FULL(82),             ///< All current virtual streams to the target device are in use
	ILLEGAL_COMMAND(83),            ///< The command just sent to the Bluetooth HCI was not allowed
	NO_CONNECTION(84),              ///< The Bluetooth HCI returned No Connection
	HARDWARE_FAILURE (85),          ///< Some sort of hardware failure occurred
	AUTHENTICATION_FAILURE(86),     ///< The passkey associated with the target did not match the local passkey
	KEY_MISSING(87),                ///< The requested Link Key was missing
	CONNECTION_TIMEOUT(88),         ///< Connection timeout occurred
	CONNECTION_LIMIT_EXCEEDED(89),  ///< HCI connection limit exceeded
	CONNECTION_ALREADY_EXISTS(90),  ///< The HCI connection handle specified already exists on the radio
	COMMAND_DISALLOWED(91),         ///< The HCI command is allowed but not valid now
	CONNECTION_REJECTED(92),        ///< Limited resources or security reasons would not allow a connection
	FEATURE_NOT_SUPPORTED(93),      ///< The device does not support a feature the user attempted to use
	CONNECTION_TERMINATED(94),      ///< Connection terminated by request
	PAIRING_NOT_ALLOWED(95),        ///< Pairing is not allowed
	TRANSACTION_COLLISION(96),      ///< A transaction collision occurred
	ENCRYPTION_MODE_NOT_ACCEPTABLE(97), ///< Encryption mode not acceptable
	INSTANT_PASSED(98),             ///< Instant passed
	OPEN_SEARCH_FAILED(99),         ///< Open Search Failed
	RESPONSE_ERROR(100),            ///< Response Error
	CONNECTION_ERROR(101),          ///< Connection Error
	CONFIGURATION_ERROR(102),       ///< Configuration Error
	TRANSMIT_ERROR(103),            ///< Transmit Error
	REQUEST_REJECTED(104),          ///< Port Cannot accept requests now, try again later
	RACE_CONDITION_ERROR(105),      ///< Race condition error
	OUT_OF_RESOURCES(106),          ///< Out of resources
	ALREADY_EXISTS(107),            ///< Already exists
	MAX_PAYlOAD_EXCEEDED(108),      ///< The maximum payload size was exceeded
	INSUFFICIENT_CREDITS(109),      ///< Insufficient credits
	PROTOCOL_VIOLATION(110),        ///< There was a protocol violation
	UNIT_KEY_USED(111),             ///< Unit key is used
	SEEK_FAILED(112),               ///< Seek failed. 
	FLUSH_FAILED(113),              ///< Flush failed
	POSITION_INQUIRY_FAILED(114),   ///< Position inquiry failed
	NOT_AN_OBDII_EOBD_CODE(115),    ///< Sent data does not match a diagnostic trouble code
	CHECK_VSA_LIGHT(116),	        ///< The vehicle has detected a failure and as such has disabled all wireless activity. VSA light must be cleared. 
	VEH_COMM_TRANSACTION_TIMEOUT(117);	///< Vehicle communication transaction timeout occurred
		
	private static final Map<Integer, LeoStatus> lookup = new HashMap<Integer, LeoStatus>();
	static {
		// EnumSet.allOf iterates in declaration order, so when two constants share a code the
		// later one keeps the map slot.
		for (LeoStatus s : EnumSet.allOf(LeoStatus.class))
			lookup.put(s.getStatus(), s);
	}
	
	private int status;
	
	private LeoStatus(int status)  {
		this.status = status;
	}
	
	public int getStatus() {
		return status;
	}
	
	/**
	 * Goes to native code on every call; nothing is cached here. LeoException builds its message
	 * from this.
	 */
	public String getString() {
		return nativeGetString(status);
	}
	
	public LeoString getDescription() {
		return nativeGetDescription(status);
	}

	/**
	 * Returns null for any code without a constant, such as anything above 117. LeoException
	 * cannot be built from that null.
	 */
	public static LeoStatus get(int status) {
		return lookup.get(status);
	}
	
	/**
	 * These need a loaded native library that provides them. Otherwise the call throws
	 * UnsatisfiedLinkError.
	 */
	private native String nativeGetString(int status);
	private native LeoString nativeGetDescription(int status);
}
