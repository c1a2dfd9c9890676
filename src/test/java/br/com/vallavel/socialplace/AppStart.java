package br.com.vallavel.socialplace;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.vallavel.socialplace.activity.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer;

/**
 * The app started in its host, Robolectric: the replacement server starts, the app is pointed at
 * it, the device is placed in Belo Horizonte and ActivityMain is launched as the launcher does.
 * What the first screen shows (after the first start's tutorial) goes to
 * ${buildDir:-target}/app-start/screen.txt, and a picture of it to screen.png where Robolectric's
 * native graphics run on this machine.
 *
 * Not part of the plain test run (surefire does not pick the name); run it with
 * {@code mvn -B test -Dtest=AppStart}.
 */
@RunWith(AppStart.Runner.class)
public class AppStart {

    /** Runs the picture-taking start where the native graphics library exists, the text-only one elsewhere. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected List<FrameworkMethod> getChildren() {
            List<FrameworkMethod> metodos = new ArrayList<>();
            for (FrameworkMethod m : super.getChildren()) {
                if ((m.getAnnotation(GraphicsMode.class) != null) == graficosNativos()) metodos.add(m);
            }
            return metodos;
        }

        private static boolean graficosNativos() {
            String os = System.getProperty("os.name").toLowerCase();
            String arch = System.getProperty("os.arch").toLowerCase().replace("amd64", "x86_64");
            String lib = os.contains("linux") ? "native/linux/" + arch + "/librobolectric-nativeruntime.so"
                    : os.contains("mac") ? "native/mac/" + arch.replace("arm64", "aarch64") + "/librobolectric-nativeruntime.dylib"
                    : "native/windows/" + arch + "/robolectric-nativeruntime.dll";
            return AppStart.class.getClassLoader().getResource(lib) != null;
        }
    }

    @Test
    public void inicio() throws IOException {
        iniciar(false);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inicioComImagem() throws IOException {
        iniciar(true);
    }

    private void iniciar(boolean imagem) throws IOException {
        StubServer server = TestServer.start();
        System.out.println("Servidor substituto em " + server.url());

        // The device knows where it is: Savassi, Belo Horizonte.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(-19.9375);
        aqui.setLongitude(-43.934);
        aqui.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        View tutorial = main.findViewById(R.id.container_tutorial);
        if (tutorial.isShown()) main.findViewById(R.id.btn_tutorial_fechar).performClick();
        RecyclerView lista = (RecyclerView) main.findViewById(R.id.rv_places);
        TestServer.waitFor(() -> lista.getAdapter() != null || main.findViewById(R.id.tv_places_vazio).isShown());

        View tela = main.getWindow().getDecorView();
        int largura = main.getResources().getDisplayMetrics().widthPixels;
        int altura = main.getResources().getDisplayMetrics().heightPixels;
        tela.measure(View.MeasureSpec.makeMeasureSpec(largura, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(altura, View.MeasureSpec.EXACTLY));
        tela.layout(0, 0, largura, altura);

        File pasta = new File(System.getProperty("buildDir", "target"), "app-start");
        pasta.mkdirs();
        List<TextView> vistos = new ArrayList<>();
        textosVisiveis(tela, vistos);
        // Top to bottom, then left to right, as they are seen.
        vistos.sort(Comparator.comparingInt((TextView v) -> naTela(v)[1] + v.getHeight() / 2).thenComparingInt(v -> naTela(v)[0]));
        List<String> textos = new ArrayList<>();
        for (TextView v : vistos) textos.add(v.getText().toString().trim());
        Files.write(new File(pasta, "screen.txt").toPath(), textos, StandardCharsets.UTF_8);
        System.out.println("Primeira tela: " + textos);

        if (imagem) {
            try {
                Bitmap bitmap = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
                tela.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(new File(pasta, "screen.png"))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } catch (Throwable t) {
                System.out.println("Sem imagem: " + t);
            }
        }
        System.out.println("Gravado em " + pasta.getAbsolutePath());
    }

    /** The shown TextViews and Buttons that hold a text. */
    private static void textosVisiveis(View view, List<TextView> vistos) {
        if (!view.isShown()) return;
        if (view instanceof TextView && !((TextView) view).getText().toString().trim().isEmpty()) vistos.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) textosVisiveis(((ViewGroup) view).getChildAt(i), vistos);
        }
    }

    private static int[] naTela(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        return xy;
    }
}
