package jp.co.cyvabex.loader.lock;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * このクラスでは、指定したロック用ファイル名で排他制御を行う。ただし、実行対象のLoader名に紐づく別のLoader名
 * でロックファイルをセットを可能にする。理由として例えば、ローダーの内部処理で以下のようにLoaderWrapperを
 * 使用している場合、内部で別のLoaderを明示的にクラス呼び出しを行うが、ロックファイルの名前は内部Loader名が使用
 * される。
 * 
 * このクラスでは実行時のLoader名に対しロックファイル名（内部メソッド用）のマップをプロパティにより受け取り、
 * setLockNameメソッド時にMap値（キー名＝ローダー名＝コードの記載ミス防止用）をロックファイル名として使用する。
 * ロックファイル名が同一の場合、同じプロセスロックとみなすので、プロセス起動中は別の同名Loader実行は不可になる。
 * 
 *   String loaderName = "MNG-SAMPLE01";
 *   String loaderName2 = "MNG-SAMPLE02";
 *       
 *   LoaderWrapper loaderWrapper = new LoaderWrapper(new Runnable() {
 *       public void run() {
 *           String[] args2 = {};
 *           try(Loader<String,Map<String, String>> loader = LoaderFactory.createLoader(loaderName2)) {
 *               loader.preProcess(args2);          
 *           } catch (Exception e) {
 *               throw new RuntimeException(loaderName+"実行時にエラーが発生");
 *           }
 *       }
 *   });            
 * </pre>
 *
 */
public class NamedLockManager extends DefaultLockManager {

    /** ローダー実行名に対するロックファイル名のマップ */
    private Map<String,String> lockNameMap = new HashMap<>();

    
    /**
     * <pre>
     * ロックネーム（ロックファイル名）マップのセッター。
     * @param lockNameMap ExecuteLoader起動時の-nameオプションに指定されたローダーに対するロックファイル名の紐づけマップ
     * </pre>
     *
     */
    public void setLockNameMap(Map<String,String> lockNameMap) {
        // The given map replaces the default empty map; passing null makes every later setLockName
        // call throw NullPointerException.
        this.lockNameMap = lockNameMap;
    }

    
    /**
     * <pre>
     * セッター。
     * マップ化された実行対象Loader名から、ロックファイル名をキー指定から取得し、リビルドする。
     * マップに無い場合は実行対象Loader名をそのまま使用する。
     * @param loaderName 実行対象Loader名
     * </pre>
     *
     */
    @Override
    public void setLockName(String loaderName) {
        // Loaders mapped to the same lock name share one lock file and so exclude each other.
        // Names missing from the map lock on their own loader name.
        String lockName = lockNameMap.get(loaderName);
        if(lockName == null) {
            lockName = loaderName;
        }
        super.setLockName(lockName);
    }
    
}
