/*
 * Gives each subclass activity a chain of key-down listeners that can intercept a key press before
 * the default handling. The list is static, so a listener registered through any instance is
 * shared by all BaseActivity instances until it is unregistered.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.CopyOnWriteArrayList;

import soldelia.forum.interfaces.KeyDownListener;
import soldelia.forum.interfaces.KeyDownManager;
import soldelia.forum.util.TUtil;

public class BaseActivity extends AppCompatActivity implements KeyDownManager{

	public final static String TAG = BaseActivity.class.getSimpleName();
	public static CopyOnWriteArrayList<KeyDownListener> _keyDownListeners;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TUtil.log(TAG, "onCreate() @ " + getClass().getSimpleName());
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if( _keyDownListeners != null && !_keyDownListeners.isEmpty() ){
			// Walks from the most recently registered listener back to the first. The first
			// listener that returns true consumes the event.
			for(int i=_keyDownListeners.size()-1; i>=0; i--){
				if( _keyDownListeners.get(i).onKeyDown(keyCode, event) ) {
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void register(KeyDownListener listener) {
		if( _keyDownListeners == null ){
			_keyDownListeners = new CopyOnWriteArrayList<KeyDownListener>();
		}
		_keyDownListeners.add(listener);
	}

	@Override
	public void unregister(KeyDownListener listener) {
		if( _keyDownListeners != null && !_keyDownListeners.isEmpty() ) {
			_keyDownListeners.remove(listener);
		}
	}

}
