package com.cyvizo.pet.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.cyvizo.pet.R;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;

/**
 * 확장된 Lottie 애니메이션을 처리하기 위한 사용자 정의 {@link LottieAnimationView} 클래스입니다.
 * <p>
 * 이 클래스는 XML에서 정의된 속성을 기반으로 애니메이션의 자동 재생, 반복 재생, 이미지 폴더 설정 등을 지원합니다.
 */
public class LibraryLottieView extends LottieAnimationView {

    /**
     * 주어진 컨텍스트로 {@code LibraryLottieView} 인스턴스를 생성합니다.
     *
     * @param context 애플리케이션 컨텍스트
     */
    public LibraryLottieView(Context context) {
        super(context);
        applyAttributes(null);
    }

    /**
     * 주어진 컨텍스트와 속성 세트로 {@code LibraryLottieView} 인스턴스를 생성합니다.
     * <p>
     * 생성자는 레이아웃 XML에서 속성을 읽고 그 속성을 적용합니다.
     *
     * @param context 애플리케이션 컨텍스트
     * @param attrs   XML에서 정의된 속성 세트
     */
    public LibraryLottieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    /**
     * 주어진 컨텍스트, 속성 세트 및 기본 스타일 속성으로 {@code LibraryLottieView} 인스턴스를 생성합니다.
     * <p>
     * 생성자는 레이아웃 XML에서 속성을 읽고 그 속성을 적용합니다.
     *
     * @param context      애플리케이션 컨텍스트
     * @param attrs        XML에서 정의된 속성 세트
     * @param defStyleAttr 기본 스타일 속성
     */
    public LibraryLottieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    /**
     * XML에서 정의된 속성을 적용하여 애니메이션을 설정합니다.
     * <p>
     * {@code lottie_assetFileName}, {@code lottie_imageAssetsFolder}, {@code lottie_autoPlay}, 및 {@code lottie_loop}
     * 속성을 사용하여 애니메이션 파일, 이미지 폴더, 자동 재생 여부, 반복 재생 여부를 설정합니다.
     *
     * @param attrs XML에서 정의된 속성 세트
     */
    public final void applyAttributes(@Nullable AttributeSet attrs) {
        String fileName = null;
        String imageFolder = null;
        boolean autoPlay = false;
        boolean loop = false;

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LibraryLottieView);
            fileName = typedArray.getString(R.styleable.LibraryLottieView_lottie_assetFileName);
            imageFolder = typedArray.getString(R.styleable.LibraryLottieView_lottie_imageAssetsFolder);
            autoPlay = typedArray.getBoolean(R.styleable.LibraryLottieView_lottie_autoPlay, false);
            loop = typedArray.getBoolean(R.styleable.LibraryLottieView_lottie_loop, false);
            typedArray.recycle();
        }

        if (fileName != null) {
            final boolean shouldAutoPlay = autoPlay;
            LottieListener<LottieComposition> listener = new LottieListener<LottieComposition>() {
                @Override
                public void onResult(LottieComposition result) {
                    setComposition(result);
                    if (shouldAutoPlay) {
                        playAnimation();
                    }
                }
            };

            LottieCompositionFactory.fromAsset(getContext(), fileName).addListener(listener);
        }

        if (imageFolder != null) {
            setImageAssetsFolder(imageFolder);
        }

        setRepeatCount(loop ? LottieDrawable.INFINITE : 0);
    }
}
