/*
 * Immutable set of inputs for one network diagnosis: the target server, a user id, extra data, the
 * OS version and two fixed bandwidth caps. Objects are built only through create. A null serverIp,
 * extraData or osVersion throws NullPointerException, which lets equals, hashCode and toString use
 * these fields without null checks.
 */
package vulture.nettool;

public class DiagnoseParams {

    /**
     * Both caps are fixed at 2048000 and have no setter, so every instance carries the same
     * values.
     */
    private int recvMaxBw = 2048000;
    private int sendMaxBw = 2048000;
    private String serverIp;
    private int serverPort;
    private long userId;
    private String extraData;
    private String osVersion;

    /**
     * @param serverIp  服务器ip地址
     * @param serverPort 服务器端口
     * @param userId id
     * @param extraData 附加数据
     * @param osVersion Android系统version
     */
    private DiagnoseParams(String serverIp,
                           int serverPort,
                           long userId,
                           String extraData,
                           String osVersion) {
        // Each null check runs before its field is assigned, so a rejected value never leaves a
        // partly built object in use.
        if (serverIp == null) {
            throw new NullPointerException("Null serverIp");
        }
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        this.userId = userId;
        if (extraData == null) {
            throw new NullPointerException("Null extraData");
        }
        this.extraData = extraData;
        if (osVersion == null) {
            throw new NullPointerException("Null osVersion");
        }
        this.osVersion = osVersion;
    }

    public static DiagnoseParams create(String serverIp, int serverPort,
                                        long userId,
                                        String extraData,
                                        String osVersion) {
        return new DiagnoseParams(serverIp, serverPort, userId, extraData, osVersion);
    }

    public String getServerIp() {
        return serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public long getUserId() {
        return userId;
    }


    public String getExtraData() {
        return extraData;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public int getSendMaxBw() {
        return sendMaxBw;
    }

    public int getRecvMaxBw() {
        return recvMaxBw;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof DiagnoseParams) {
            DiagnoseParams that = (DiagnoseParams) o;
            // Compares all seven fields, which matches the fields that hashCode mixes.
            return (this.serverIp.equals(that.getServerIp()))
                    && (this.serverPort == that.getServerPort())
                    && (this.userId == that.getUserId())
                    && (this.extraData.equals(that.getExtraData()))
                    && (this.osVersion.equals(that.getOsVersion()))
                    && (this.sendMaxBw == that.getSendMaxBw())
                    && (this.recvMaxBw == that.getRecvMaxBw());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is mixed in by multiplying by 1000003 and then XOR-ing in the field's hash,
        // so the order of fields affects the result.
        int h = 1;
        h *= 1000003;
        h ^= serverIp.hashCode();
        h *= 1000003;
        h ^= serverPort;
        h *= 1000003;
        // Folds the long into 32 bits: for userId 0x100000002, (userId >>> 32) is 1, 1 ^
        // 0x100000002 is 0x100000003, and the int conversion of the compound assignment keeps 3.
        h ^= (userId >>> 32) ^ userId;
        h *= 1000003;
        h ^= extraData.hashCode();
        h *= 1000003;
        h ^= osVersion.hashCode();
        h *= 1000003;
        h ^= sendMaxBw;
        h *= 1000003;
        h ^= recvMaxBw;
        return h;
    }

    @Override
    public String toString() {
        return "DiagnoseParams{" +
                "serverIp=" + serverIp +
                ", serverPort=" + serverPort +
                ", userId=" + userId +
                ", extraData=" + extraData +
                ", osVersion=" + osVersion +
                ", sendMaxBw=" + sendMaxBw +
                ", recvMaxBw=" + recvMaxBw +
                "}";
    }
}
