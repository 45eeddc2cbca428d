// Stand-in for the vendored skin loader (cn.seldato.skin, missing from the first commit): told how a skin load went.
package cn.seldato.skin.manager.listener;

public interface ILoaderListener {
    void onStart();

    void onSuccess();

    void onFailed();
}
