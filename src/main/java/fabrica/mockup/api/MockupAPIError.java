package fabrica.mockup.api;

import fabrica.api.response.APIResponse;

/**
 * 서버 API 응답을 시뮬레이션하는 Mock API의 에러 구현체.
 * 서버 응답 상태를 ERROR로 고정
 *
 * @param <T> 본문 데이터 타입
 * @see MockupAPIResponse
 */
public class MockupAPIError<T> extends APIResponse<T> {
	/**
	 * Status is always ERROR, and there is no body.
	 */
	public MockupAPIError(long errorCode, String errorMessage) {
		super(Status.ERROR, errorCode, errorMessage, null); 
	}
}
