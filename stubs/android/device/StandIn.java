package android.device;

/**
 * Part of the device SDK stand-ins (not of the device SDK): prints what the device puts out,
 * one line a call, and answers card APDUs.
 */
final class StandIn {
    private StandIn() {
    }

    /** Prints "Class.method(arg, ...)" followed by what is given after it. */
    static void line(String call, Object[] args, String after) {
        StringBuilder sb = new StringBuilder(call).append('(');
        for (int i = 0; i < args.length; i++) {
            sb.append(i == 0 ? "" : ", ");
            sb.append(args[i] instanceof String ? "\"" + args[i] + "\"" : String.valueOf(args[i]));
        }
        System.out.println(sb.append(')').append(after));
    }

    /** A card's answer to a command: the command's bytes followed by the status 90 00. */
    static int answer(byte[] apdu, int apduLen, byte[] rsp, byte[] status) {
        System.arraycopy(apdu, 0, rsp, 0, apduLen);
        rsp[apduLen] = (byte) 0x90;
        rsp[apduLen + 1] = 0x00;
        status[0] = (byte) 0x90;
        status[1] = 0x00;
        return apduLen + 2;
    }
}
