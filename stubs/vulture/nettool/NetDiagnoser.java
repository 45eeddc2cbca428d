// Stand-in for the video SDK's vulture.nettool.NetDiagnoser (not in the first commit): the network diagnosis the SDK runs.
package vulture.nettool;

public interface NetDiagnoser {
    void init();

    void start(DiagnoseParams params);

    void stop();
}
