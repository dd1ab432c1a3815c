package soldelia.forum.app.stylepage.dto;

import androidx.annotation.Nullable;

import com.android.volley.VolleyError;

/**
 * One state of a style page API call, as the view models publish it through LiveData: loading,
 * success with its data, or error with the Volley failure.
 *
 * @param <T> the response class of the call
 */
public class ApiResponse<T> {

    /**
     * The observers dispatch on the ordinal: SUCCESS is 1, ERROR is 2. Keep the order.
     */
    public enum Status {
        LOADING,
        SUCCESS,
        ERROR
    }

    public final Status status;

    @Nullable
    public final T data;

    @Nullable
    public final VolleyError error;

    public ApiResponse(Status status, @Nullable T data, @Nullable VolleyError error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    public static <T> ApiResponse<T> loading() {
        return new ApiResponse<>(Status.LOADING, null, null);
    }

    public static <T> ApiResponse<T> success(@Nullable T data) {
        return new ApiResponse<>(Status.SUCCESS, data, null);
    }

    public static <T> ApiResponse<T> error(VolleyError error) {
        return new ApiResponse<>(Status.ERROR, null, error);
    }
}
