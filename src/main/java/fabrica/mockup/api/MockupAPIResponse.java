package fabrica.mockup.api;

import fabrica.api.response.APIResponse;

/**
 * 서버 API 응답을 시뮬레이션하는 Mock API의 응답 구현체.
 * 서버 응답 상태를 OK로 고정
 *
 * @param <T> 본문 데이터 타입
 * @see MockupAPIError
 */
public class MockupAPIResponse<T> extends APIResponse<T> {
	/**
	 * Success always reports status OK, error code 0 and no message.
	 */
	public MockupAPIResponse(T body) {
		super(Status.OK, 0, null, body);
	}
 
	/**
	 * Lets a mock return any status, including ERROR together with a body.
	 */
	public MockupAPIResponse(Status status, long errorCode, String errorMessage, T body) {
		super(status, errorCode, errorMessage, body);
	} 
}
