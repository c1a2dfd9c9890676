/*
 * Drives WebServiceInterface calls against the server from TestServer, logged in as u_ana. They
 * cover location, profile visibility, photo upload, user reads and searches, check-in and nearby
 * lists, chats, products and a promotion. Replies are read through Chamadas. Where the reply alone
 * cannot prove a write, usuarioNoServidor looks at the user record in server.store(). ids and
 * idsProdutos sort the ids, so comparisons do not depend on the order the server sends them.
 */
package br.com.vallavel.socialplace.services.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.vallavel.socialplace.TestServer;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.chat.Chat;
import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.model.Promotion;
import br.com.vallavel.socialplace.services.model.UserModel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;

/** The WebServiceInterface calls no screen makes, against the replacement server, logged in as Ana. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceInterfaceCallsTest {
    private StubServer server;
    private Context ctx;
    private final Chamadas r = new Chamadas();

    @Before
    public void setUp() {
        server = TestServer.start();
        // Every WebServiceInterface call below except getPromotions takes this context.
        ctx = SocialPlaceApp.getGlobalContext();
        r.loginAna();
    }

    /**
     * The same linear _id scan as for tables, over the stored "users" array; an unknown id fails
     * the test.
     */
    private JsonObject usuarioNoServidor(String id) {
        for (JsonElement u : server.store().getAsJsonArray("users"))
            if (id.equals(u.getAsJsonObject().get("_id").getAsString())) return u.getAsJsonObject();
        throw new AssertionError(id);
    }

    /**
     * Sorted, so a list can be compared with a sorted expected list whatever the server's order.
     */
    private static List<String> ids(List<UserModel> users) {
        return users.stream().map(UserModel::get_id).sorted().collect(Collectors.toList());
    }

    private static List<String> idsProdutos(List<SpecificProduct> produtos) {
        return produtos.stream().map(SpecificProduct::get_id).sorted().collect(Collectors.toList());
    }

    @Test
    public void posicaoDoUsuarioVaiAoServidorPelaConfiguracao() {
        // The call's host is a fixed IP; the setting sends it to the replacement server.
        WebServiceInterface.putSendUserLocation(ctx, -19.95, -43.94, r.cb(WebServiceInterface.OnPutSendUserLocation.class));
        JsonObject resposta = r.sucesso();

        // The reply echoes the updated user.
        assertEquals("u_ana", resposta.getAsJsonObject("data").get("_id").getAsString());
        // The store keeps the position as lat/lng under "location".
        JsonObject local = usuarioNoServidor("u_ana").getAsJsonObject("location");
        assertEquals(-19.95, local.get("lat").getAsDouble(), 1e-9);
        assertEquals(-43.94, local.get("lng").getAsDouble(), 1e-9);
    }

    @Test
    public void perfilOcultoEVisivel() {
        // Hiding the profile sets profile_enabled to false both in the returned User and in the
        // store.
        WebServiceInterface.putPermissionShowMyLocation(ctx, false, r.cb(WebServiceInterface.OnPutPermissionShowMyLocation.class));
        User oculto = r.sucesso();
        assertFalse(oculto.isProfile_enabled());
        assertFalse(usuarioNoServidor("u_ana").get("profile_enabled").getAsBoolean());

        // Turning it back on is checked only on the reply.
        WebServiceInterface.putPermissionShowMyLocation(ctx, true, r.cb(WebServiceInterface.OnPutPermissionShowMyLocation.class));
        assertTrue(r.<User>sucesso().isProfile_enabled());
    }

    @Test
    public void fotoEnviadaFicaNoUsuario() throws Exception {
        File foto = File.createTempFile("perfil", ".png");
        Files.write(foto.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13});

        // The file path is sent, not its contents.
        WebServiceInterface.postAppendPhoto(ctx, foto.getPath(), r.cb(WebServiceInterface.OnPutAppendPhoto.class));
        User user = r.sucesso();

        assertEquals("uploads/u_ana/" + foto.getName(), user.getPhoto());
        assertEquals(user.getPhoto(), usuarioNoServidor("u_ana").get("photo").getAsString());
    }

    @Test
    public void leOutroUsuario() {
        WebServiceInterface.getReadUser(ctx, "u_bruno", r.cb(WebServiceInterface.OnReadUser.class));
        User bruno = r.sucesso();
        assertEquals("u_bruno", bruno.get_id());
        assertEquals("Bruno Lima", bruno.getUsername());
    }

    @Test
    public void buscaUsuariosPeloNome() {
        // "lim" finds "Bruno Lima", whose name has "Lim" with a capital L, so the name match
        // ignores case.
        WebServiceInterface.getListOfUsersWithFilterName(ctx, 1, "lim", r.cb(WebServiceInterface.OnGetListOfUsersWithFilterName.class));
        List<User> achados = r.sucesso();
        assertEquals(1, achados.size());
        assertEquals("Bruno Lima", achados.get(0).getUsername());

        WebServiceInterface.getListOfUsersWithFilterName(ctx, 1, "Pedro", r.cb(WebServiceInterface.OnGetListOfUsersWithFilterName.class));
        // No match gives an empty list, not an error.
        assertTrue(r.<List<User>>sucesso().isEmpty());
    }

    @Test
    public void buscaUsuariosPelaDistancia() {
        // Bruno is about 500 m from the Savassi; Carla, close too, hides her profile.
        WebServiceInterface.getListOfUsersByLocation(ctx, -19.9375, -43.934, r.cb(WebServiceInterface.OnGetListOfUsersByLocation.class));
        // The list sits under data.user. The bound of 1 fits a distance in kilometres for someone
        // about 500 m away.
        JsonArray perto = r.<JsonObject>sucesso().getAsJsonObject("data").getAsJsonArray("user");
        assertEquals(1, perto.size());
        assertEquals("u_bruno", perto.get(0).getAsJsonObject().get("_id").getAsString());
        assertTrue(perto.get(0).getAsJsonObject().get("distance").getAsDouble() < 1);

        // Nobody within 30 km of the Avenida Paulista.
        WebServiceInterface.getListOfUsersByLocation(ctx, -23.5614, -46.6559, r.cb(WebServiceInterface.OnGetListOfUsersByLocation.class));
        // Far from everyone, the reply is an empty array, not an error.
        assertEquals(0, r.<JsonObject>sucesso().getAsJsonObject("data").getAsJsonArray("user").size());
    }

    @Test
    public void pessoasComCheckinNoRestaurante() throws Exception {
        PlaceService.setCheckinUserInPlace("rest_savassi", r.cb(PlaceService.OnCheckInUser.class));
        r.sucesso();
        // Ana checks in first. Diego is then registered and becomes the logged-in user, so the
        // second check-in is his.
        String diego = r.cadastrar("Diego Rocha", "diego@example.com").get_id();
        PlaceService.setCheckinUserInPlace("rest_savassi", r.cb(PlaceService.OnCheckInUser.class));
        r.sucesso();

        WebServiceInterface.getCheckinPeopleWithPlace(ctx, "rest_savassi", r.cb(WebServiceInterface.OnGetCheckinPeopleWithPlace.class));
        // Diego's id is generated by the server, so the expected list is built at run time.
        // sort(null) uses natural order, as ids does.
        List<String> esperados = new ArrayList<>(Arrays.asList("u_ana", diego));
        esperados.sort(null);
        assertEquals(esperados, ids(r.sucesso()));

        WebServiceInterface.getCheckinPeopleWithPlace(ctx, "rest_lourdes", r.cb(WebServiceInterface.OnGetCheckinPeopleWithPlace.class));
        // No one checked in at Lourdes, so its list is empty.
        assertTrue(r.<List<UserModel>>sucesso().isEmpty());
    }

    @Test
    public void pessoasPertoDoRestaurante() {
        WebServiceInterface.getNearPeopleWithPlace(ctx, "rest_savassi", 1, r.cb(WebServiceInterface.OnGetNearPeopleWithPlace.class));
        // Only Bruno is listed near the Savassi.
        assertEquals(Arrays.asList("u_bruno"), ids(r.sucesso()));

        // The Pampulha is some 10 km from everyone.
        WebServiceInterface.getNearPeopleWithPlace(ctx, "rest_pampulha", 1, r.cb(WebServiceInterface.OnGetNearPeopleWithPlace.class));
        assertTrue(r.<List<UserModel>>sucesso().isEmpty());
    }

    @Test
    public void conversaCriadaEListada() {
        WebServiceInterface.getListOfChats(ctx, r.cb(WebServiceInterface.OnGetListChat.class));
        // The list starts empty, so the single chat after creation must be the new one.
        assertTrue(r.<List<Chat>>sucesso().isEmpty());

        WebServiceInterface.postCreateChat(ctx, "u_bruno", r.cb(WebServiceInterface.OnPostCreateChat.class));
        Chat chat = r.sucesso();
        // The chat holds both the creator and the other user.
        assertEquals(Arrays.asList("u_ana", "u_bruno"), ids(chat.getUsers()));

        WebServiceInterface.getListOfChats(ctx, r.cb(WebServiceInterface.OnGetListChat.class));
        List<Chat> chats = r.sucesso();
        assertEquals(1, chats.size());
        assertEquals(chat.get_id(), chats.get(0).get_id());
    }

    @Test
    public void produtosFavoritosDoRestaurante() {
        WebServiceInterface.getListOfProductsFavorite(ctx, "rest_savassi", "product", r.cb(WebServiceInterface.OnGetListOfProductsFavorite.class));
        // Of the Savassi products, only p_xburger is returned as a favorite; Lourdes returns none.
        assertEquals(Arrays.asList("p_xburger"), idsProdutos(r.sucesso()));

        WebServiceInterface.getListOfProductsFavorite(ctx, "rest_lourdes", "product", r.cb(WebServiceInterface.OnGetListOfProductsFavorite.class));
        assertTrue(r.<List<SpecificProduct>>sucesso().isEmpty());
    }

    @Test
    public void todosOsProdutosDoRestaurante() {
        WebServiceInterface.getListOfAllProductsForSearch(ctx, "rest_lourdes", r.cb(WebServiceInterface.OnGetListOfAllProductsForSearch.class));
        // Lists every Lourdes product, compared as sorted ids.
        assertEquals(Arrays.asList("p_cha", "p_combinado", "p_temaki"), idsProdutos(r.sucesso()));
    }

    @Test
    public void promocaoLida() {
        // Promotions are read by id alone, without the context.
        WebServiceInterface.getPromotions("promo_sushi", r.cb(WebServiceInterface.OnGetPromotion.class));
        Promotion promocao = r.sucesso();
        assertEquals("Rodízio em dobro", promocao.getTitle());
        assertEquals("rest_lourdes", promocao.getRestaurant_id());
    }

    @Test
    public void respostasDeErroChegamAoOnError() {
        // An unknown user id reaches onError with the server's message.
        WebServiceInterface.getReadUser(ctx, "u_ninguem", r.cb(WebServiceInterface.OnReadUser.class));
        assertEquals("Usuário não encontrado.", r.erro());

        // Carla hides her profile.
        WebServiceInterface.postCreateChat(ctx, "u_carla", r.cb(WebServiceInterface.OnPostCreateChat.class));
        assertEquals("Não é possível conversar com este usuário.", r.erro());

        // An unknown promotion id is refused the same way.
        WebServiceInterface.getPromotions("promo_nenhuma", r.cb(WebServiceInterface.OnGetPromotion.class));
        assertEquals("Promoção não encontrada.", r.erro());
    }
}
