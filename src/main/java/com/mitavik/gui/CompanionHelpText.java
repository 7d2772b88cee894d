/*
 * Builds the Help tab's text as an ordered list of `Line` records, in Portuguese or English.
 * `forCompanion` creates a fresh list and hands it to one of two builders, which append headings
 * and body sentences in display order through the `heading` and `body` helpers. The companion is
 * read for two things. Its name is spliced into the chat examples in the first section. Its
 * favourite items are turned into a sentence by `favouritesLine`. Each `Line` records whether it
 * is a heading, and its `color()` maps that flag to one of two colour constants; the class keeps
 * no state between calls.
 */
package com.mitavik.gui;

import com.mitavik.entity.MitaVikEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

/** The Help tab text, written as full sentences. */
public final class CompanionHelpText {
	/**
	 * Packed colour ints returned by `Line.color()`: `HEADING` for section titles and `BODY` for
	 * every other line, so changing either recolours all lines of that kind in both languages.
	 */
	private static final int HEADING = 0xFF3F3F9F;
	private static final int BODY = 0xFF404040;

	/**
	 * Private and empty so the class cannot be instantiated; every member that does work is
	 * static.
	 */
	private CompanionHelpText() {
	}

	/**
	 * The `portuguese` flag alone picks the builder; there is no other language and no fallback
	 * between them. The companion must be non-null, because both builders call `getCompanionName`
	 * on it first thing and `favouritesLine` reads its favourites later. The returned `ArrayList`
	 * is new on each call and belongs to the caller, and its order is the on-screen order.
	 */
	public static List<Line> forCompanion(MitaVikEntity companion, boolean portuguese) {
		List<Line> lines = new ArrayList<>();
		if (portuguese) {
			buildPortuguese(lines, companion);
		} else {
			buildEnglish(lines, companion);
		}
		return lines;
	}

	/**
	 * Appends the Portuguese help in a fixed sequence of fourteen sections, each one heading
	 * followed by its body sentences. `buildEnglish` emits its sections in the same order with
	 * matching line counts per section, so a sentence added here has no English counterpart until
	 * it is also added there.
	 */
	private static void buildPortuguese(List<Line> lines, MitaVikEntity companion) {
		// Read once and reused by two sentences below, so both show the same name even if it is
		// renamed while the list is built.
		String name = companion.getCompanionName();

		heading(lines, "Conversar");
		// String concatenation inserts the name verbatim between escaped quotes; with a name of
		// "Pip" this line reads `Escreva o nome dele no chat e ele responde. Ex.: "Pip, tá
		// chovendo?".` A null name would print as the text "null".
		body(lines, "Escreva o nome dele no chat e ele responde. Ex.: \"" + name + ", tá chovendo?\".");
		body(lines, "Abra o chat e clique no nome dele no botão que aparece: escreve o @ pra você.");
		// Uses the same name with an `@` prefix, matching the mention the chat button types for
		// the player.
		body(lines, "Começar com @" + name + " deixa a conversa só entre vocês dois.");
		body(lines, "Ele responde no idioma em que você escreveu, e leva de 1,5 a 5 segundos, como uma pessoa.");
		body(lines, "Perguntas simples, como horas, bioma, coordenadas e altura de minério, ele responde de cabeça, sem usar a IA.");
		body(lines, "De vez em quando ele puxa assunto sozinho, sem ordem em andamento. Ele lembra da conversa até você fechar o mundo.");
		body(lines, "Falar com ele no chat nunca muda o comportamento dele. Para isso use os botões desta tela.");
		body(lines, "Ele continua respondendo e se mexendo mesmo com você bem longe — nunca fica \"mudo\" por distância.");

		heading(lines, "As quatro abas");
		body(lines, "Mochila: os 36 espaços dele, mais armadura, arma, tocha, o cinto de ferramentas e os botões de chamar/entregar.");
		body(lines, "Ordens: os trabalhos que ele sabe fazer, um clique cada, e o que ele está fazendo agora.");
		body(lines, "Ajustes: nome, gênero, jeito, cor, modo, ímã, as duas partículas, presente e vínculo.");
		// Points to an English toggle elsewhere on the screen; its wording has to match the button
		// label shown there.
		body(lines, "Ajuda: esta tela. Clique em English lá em cima para ler em inglês.");

		heading(lines, "Ordens");
		body(lines, "Cortar árvore: olhe para uma árvore e mande. Ele derruba tronco por tronco e junta a madeira.");
		body(lines, "Voar e vigiar: ele sobe acima de você, olha em volta e volta contando quantos bichos viu.");
		body(lines, "Juntar itens: por um tempo ele recolhe tudo que estiver caído num raio bem maior.");
		body(lines, "Fica de olho aqui: ele fica no lugar e ataca qualquer hostil que chegar perto.");
		body(lines, "Achar vila / achar caverna: ele sobe, procura de verdade e relata a coordenada, ou avisa que não achou.");
		body(lines, "\"Bora lá\" depois de achar: ele guia andando na frente, parando pra te esperar se você ficar pra trás — nunca teleporta.");
		body(lines, "Guardar no baú: olhe para um baú e mande, ou fique perto de um e mande do mesmo jeito — ele acha o mais próximo sozinho. Leva a mochila inteira até lá, nunca o equipamento.");
		body(lines, "Quebrar área: marque com a vara de demarcação e mande (veja a seção da vara). Vem, para, e vira.");
		// The quoted phrases are shown to players as literal examples of chat orders.
		body(lines, "Dá pra mandar quase tudo pelo chat: \"corta essa árvore\", \"voa aí\", \"junta tudo\", \"fica de olho aqui\", \"acha uma vila\", \"guarda no baú\", \"quebra essa área\", \"vem cá\", \"para\".");
		body(lines, "Ordem por chat é frase exata, não é a IA adivinhando. Pergunta não vira ordem: \"você consegue cortar?\" é só conversa.");
		body(lines, "Ele nunca quebra um bloco onde você mesmo não poderia quebrar.");

		heading(lines, "Vara de demarcação");
		body(lines, "Craftada com 1 graveto + 1 diamante. Marca a área que a ordem \"quebrar área\" vai trabalhar.");
		body(lines, "Clique direito num bloco marca o primeiro canto; outro clique fecha a caixa.");
		body(lines, "Shift + clique direito num bloco cicla o formato: retangular, oval, linha/parede, casca oca.");
		body(lines, "Shift + roda do mouse ajusta a profundidade pra baixo — útil quando os dois cantos ficam na mesma altura.");
		body(lines, "Clique direito num companheiro específico, com a vara marcada na mão, manda ELE quebrar, sem precisar de chat.");

		heading(lines, "O jeito dele");
		body(lines, "Em Ajustes, o botão Jeito troca o temperamento: animado, calmo, brincalhão, protetor, tímido ou debochado.");
		body(lines, "Isso muda como ele fala, não o que ele faz. Trocar apaga a memória curta da conversa, de propósito.");

		heading(lines, "Equipamento");
		body(lines, "Os quatro primeiros espaços aceitam armadura normal do jogo e realmente reduzem o dano.");
		body(lines, "O quinto é a arma de combate. Sem arma ele bate de leve, de propósito. Com espada, ele usa a espada.");
		body(lines, "O sexto é a tocha. Ele levanta a tocha no escuro e guarda de dia.");
		body(lines, "A tocha ilumina o caminho se você usar OptiFine ou um mod de luz dinâmica. Sem eles, ela só aparece na mão.");
		body(lines, "A armadura não aparece no corpo dele: o modelo do Allay não tem peças de armadura.");

		heading(lines, "Cinto de ferramentas");
		body(lines, "Três espaços a mais, abaixo dos botões de chamar/entregar: picareta, machado e pá.");
		body(lines, "Cada ordem que quebra bloco (cortar árvore, quebrar área) usa a ferramenta certa do cinto sozinha.");
		body(lines, "Sem a ferramenta certa pra aquele bloco, ele ainda quebra, mas não sai item — igual aconteceria com você.");
		body(lines, "Um machado deixado no espaço de arma (de antes desses três espaços existirem) ainda funciona pra cortar árvore.");

		heading(lines, "Ímã");
		body(lines, "Ligado, ele junta os itens do chão. Desligado, ele passa direto por eles.");
		body(lines, "No modo pacífico ele não coleta nada, mesmo com o ímã ligado.");

		heading(lines, "Vida, dano e recuperação");
		body(lines, "A vida aparece sempre no painel, em vermelho. Acima da cabeça dele, só aparece enquanto você está mirando nele.");
		body(lines, "Ele leva bem menos dano do que o mesmo golpe faria num jogador — só o dono nunca o machuca, por acidente ou não.");
		body(lines, "Um golpe que o mataria, ao invés disso, o deixa caído: ele fica parado, indefeso, mas vivo, e se recupera aos poucos sozinho.");
		body(lines, "Uma maçã dourada normal no espaço de presente, enquanto ele está caído, acelera bastante a recuperação.");
		body(lines, "Enquanto está caído, nada consegue mais bater nele — é hora de proteger, não de lutar por ele.");

		heading(lines, "Achar ele de novo");
		body(lines, "Clique com uma bússola comum do jogo nele: ela passa a apontar pra ele, mesmo se ele se mexer.");
		body(lines, "Útil se ele cair caído longe da vista, ou se você só quiser saber onde ele anda.");

		heading(lines, "Partículas");
		body(lines, "Em Ajustes, dois botões separados: um pro efeito de \"pensando\", outro pro brilho de quando é o ativo.");
		body(lines, "Cada um cicla entre treze opções — desligada, cor do companheiro, ou uma de onze partículas do próprio jogo.");
		body(lines, "Guiando até uma vila ou caverna (\"bora lá\"), ele sempre solta um rastro brilhante, dia ou noite, pra você seguir — isso não depende dessas opções.");

		heading(lines, "Vínculo");
		body(lines, "O vínculo vai de 0 a 5. Cada nível dá mais vida, mais alcance de coleta e um pouco mais de velocidade.");
		// This sentence is split across two body entries that continue each other, so they must
		// stay adjacent and in this order or the text reads as two broken fragments.
		body(lines, "Sobe quando você conversa com ele, quando ele recolhe itens, quando ele luta e apanha por você,");
		body(lines, "com o tempo que vocês passam juntos, quando você dorme perto dele, e com presentes.");
		body(lines, "Presente: ponha o item no espaço ao lado da barra de vínculo. Ele aceita só o que gosta, e um a cada 5 minutos.");
		// The only Portuguese sentence computed at call time. Its wording depends on the
		// companion's current favourite list, so rebuilding the help after that list changes gives
		// a different line.
		body(lines, favouritesLine(companion, true));

		heading(lines, "O cérebro dele");
		// The command name is shown as literal text for the player to type; it is not looked up
		// from any command registry here.
		body(lines, "/mitavik brain escolhe qual inteligência artificial gera as falas. Não tem nada a ver com a aparência.");
		body(lines, "São quatro tamanhos do mesmo cérebro: quanto maior, melhor a conversa e mais memória ele usa.");
		body(lines, "Enquanto o cérebro baixa ou carrega, ele conversa com falas prontas.");

		heading(lines, "Atalhos");
		body(lines, "Clique direito nele: abre esta tela. Shift + clique direito: alterna entre seguir e ficar parado.");
		body(lines, "/mitavik help lista todos os comandos.");
	}

	/**
	 * English counterpart of `buildPortuguese`, with the same fourteen sections in the same order
	 * and the same number of body lines in each. The companion name is read once and placed into
	 * the first two chat examples in the same way.
	 */
	private static void buildEnglish(List<Line> lines, MitaVikEntity companion) {
		String name = companion.getCompanionName();

		heading(lines, "Talking");
		// With a name of "Pip" this yields `Write their name in chat and they answer. E.g. "Pip,
		// is it raining?".`; the escaped quotes become literal quote marks in the text.
		body(lines, "Write their name in chat and they answer. E.g. \"" + name + ", is it raining?\".");
		body(lines, "Open chat and click their name on the button that appears: it types the @ for you.");
		body(lines, "Starting with @" + name + " keeps the conversation between the two of you.");
		body(lines, "They reply in whichever language you wrote, after 1.5 to 5 seconds, like a person would.");
		body(lines, "Simple questions — time, biome, coordinates, ore height — are answered from memory, without the AI.");
		body(lines, "Every so often they'll bring something up on their own, with no order running. They remember the chat until you close the world.");
		body(lines, "Talking never changes their behaviour. Use the buttons on this screen for that.");
		body(lines, "They keep answering and moving even while you're far away — they never go \"silent\" from distance alone.");

		heading(lines, "The four tabs");
		body(lines, "Bag: their 36 slots, plus armour, weapon, torch, the tool belt, and the call/give-all buttons.");
		body(lines, "Orders: the jobs they know how to do, one click each, and what they're doing right now.");
		body(lines, "Settings: name, gender, manner, colour, mode, magnet, both particle effects, gift and bond.");
		// Names the Portuguese toggle button; the label quoted here must match that button's text.
		body(lines, "Help: this screen. Click Português above to read it in Portuguese.");

		heading(lines, "Orders");
		body(lines, "Chop tree: look at a tree and say so. They fell it log by log and collect the wood.");
		body(lines, "Fly and watch: they climb above you, sweep the area and come back with a count of what they saw.");
		body(lines, "Gather items: for a while they hoover up everything dropped in a much wider radius.");
		body(lines, "Watch this spot: they hold the spot and attack any hostile that comes close.");
		body(lines, "Find village / find cave: they climb, search for real and report the coordinate, or say they found nothing.");
		body(lines, "\"Let's go\" afterwards: they lead the way on foot, pausing to wait if you fall behind — never teleporting.");
		body(lines, "Store in chest: look at a chest and say so, or just stand near one and say it anyway — they find the closest by themselves. The whole bag goes there, never the equipment.");
		body(lines, "Clear area: mark it with the demarcation wand first, then say so (see the wand section below).");
		body(lines, "Most of this works by chat too: \"chop that tree\", \"fly up\", \"pick everything up\", \"watch this spot\", \"find a village\", \"store in the chest\", \"clear this area\", \"come here\", \"stop\".");
		body(lines, "A chat order is exact phrase matching, not the AI guessing. Questions never become orders: \"can you chop?\" is just talk.");
		body(lines, "They never break a block you could not break yourself.");

		heading(lines, "Demarcation wand");
		body(lines, "Crafted from 1 stick + 1 diamond. Marks the area the \"clear area\" order works on.");
		body(lines, "Right-click a block to set the first corner; right-click another to close the box.");
		body(lines, "Shift + right-click a block cycles the shape: rectangle, oval, line/wall, hollow shell.");
		body(lines, "Shift + scroll adjusts the depth downward — useful when both corners end up at the same height.");
		body(lines, "Right-click a specific companion while holding the marked wand to send that one, no chat needed.");

		heading(lines, "Their manner");
		body(lines, "In Settings, the Manner button cycles the temperament: cheerful, calm, playful, protective, shy or snarky.");
		body(lines, "It changes how they talk, not what they do. Switching clears the short conversation memory, on purpose.");

		heading(lines, "Equipment");
		body(lines, "The first four slots take ordinary armour and really do reduce the damage they take.");
		body(lines, "The fifth is the combat weapon. Bare-handed they barely scratch anything, on purpose. Give them a sword and they use it.");
		body(lines, "The sixth is the torch. They raise it in the dark and put it away in daylight.");
		body(lines, "The torch lights your way if you run OptiFine or a dynamic lighting mod. Without one it is only held, not lit.");
		body(lines, "Armour is not drawn on their body: the Allay model has no armour pieces.");

		heading(lines, "Tool belt");
		body(lines, "Three more slots below the call/give-all buttons: pickaxe, axe and shovel.");
		body(lines, "Every block-breaking order (chop tree, clear area) picks the right one from the belt on its own.");
		body(lines, "Without the right tool for a block, it still breaks, but drops nothing — same as it would for you.");
		body(lines, "An axe left in the old weapon slot still works for chopping trees.");

		heading(lines, "Magnet");
		body(lines, "On, they hoover up items from the ground. Off, they walk straight past them.");
		body(lines, "In passive mode they collect nothing at all, magnet or not.");

		heading(lines, "Health, damage and recovery");
		body(lines, "Health always shows on the panel, in red. Above their head, it only shows while you're aiming at them.");
		body(lines, "They take noticeably less damage than the same hit would deal a player — and their own owner never hurts them, by accident or not.");
		body(lines, "A hit that would kill them instead knocks them down: helpless but alive, recovering slowly on its own.");
		body(lines, "A plain golden apple in the gift slot, while they're down, speeds that recovery up a lot.");
		body(lines, "While down, nothing can land another hit on them — it's time to protect them, not fight for them.");

		heading(lines, "Finding them again");
		body(lines, "Right-click them with an ordinary game compass: it starts pointing at them, wherever they go.");
		body(lines, "Handy if they ever go down out of sight, or if you just want to know where they've wandered off to.");

		heading(lines, "Particles");
		body(lines, "In Settings, two separate buttons: one for the \"thinking\" effect, one for the active-companion glow.");
		body(lines, "Each cycles through thirteen options — off, their own colour, or one of eleven of the game's own particles.");
		body(lines, "While guiding you to a village or cave (\"let's go\"), they always leave a bright trail, day or night, to follow — independent of those settings.");

		heading(lines, "Bond");
		body(lines, "The bond runs from 0 to 5. Each level adds health, pickup reach and a little speed.");
		// The trailing comma marks a sentence that continues on the next body entry, so these two
		// lines must stay together and in order.
		body(lines, "It grows when you talk to them, when they fetch items, when they fight and take hits for you,");
		body(lines, "with time spent together, when you sleep nearby, and with gifts.");
		body(lines, "Gifts: drop an item in the slot beside the bond bar. They only accept what they like, one every 5 minutes.");
		// Same call as in the Portuguese builder, with `false` selecting English joiners and
		// English wording.
		body(lines, favouritesLine(companion, false));

		heading(lines, "Their brain");
		body(lines, "/mitavik brain picks which artificial intelligence writes their lines. Nothing to do with how they look.");
		body(lines, "Four sizes of the same brain: bigger means better conversation and more memory used.");
		body(lines, "While the brain downloads or loads, they talk using scripted lines.");

		heading(lines, "Shortcuts");
		body(lines, "Right-click them: opens this screen. Shift + right-click: toggles between following and staying.");
		body(lines, "/mitavik help lists every command.");
	}

	/**
	 * Turns the companion's favourite items into one sentence. An empty list yields a fixed
	 * placeholder about adoption instead of a list. Otherwise the item names are joined with ", "
	 * between them and the language's word for "and" before the last one, then wrapped in a
	 * lead-in and a closing full stop.
	 */
	private static String favouritesLine(MitaVikEntity companion, boolean portuguese) {
		List<Item> favourites = companion.getFavouriteItems();
		if (favourites.isEmpty()) {
			return portuguese
					? "Os gostos dele aparecem aqui assim que ele for adotado."
					: "Their tastes show up here once they are adopted.";
		}

		// Built incrementally because the separator before each name depends on that name's
		// position.
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < favourites.size(); i++) {
			// The first name gets no separator. Every later name gets ", " unless it is the last,
			// which gets " e " or " and ". For three items A, B, C: i=0 appends A, i=1 appends ",
			// B", i=2 appends " and C", giving "A, B and C". Two items give "A and B", one item
			// gives just "A", and no comma ever appears before the final name.
			if (i > 0) {
				names.append(i == favourites.size() - 1
						? (portuguese ? " e " : " and ")
						: ", ");
			}
			// Each name is the display name of a default stack of that item, converted to a plain
			// string, so any styling on the name is dropped.
			names.append(favourites.get(i).getDefaultInstance().getHoverName().getString());
		}
		// `names` is concatenated through its `toString`, producing for example `This one likes:
		// A, B and C.`
		return portuguese
				? "Este aqui gosta de: " + names + "."
				: "This one likes: " + names + ".";
	}

	/**
	 * Wraps the text in a literal component made bold and flags the line as a heading, so it is
	 * both bold and drawn in the `HEADING` colour.
	 */
	private static void heading(List<Line> lines, String text) {
		lines.add(new Line(Component.literal(text).withStyle(ChatFormatting.BOLD), true));
	}

	/**
	 * Plain unstyled literal flagged as non-heading, so `color()` gives it the `BODY` colour.
	 */
	private static void body(List<Line> lines, String text) {
		lines.add(new Line(Component.literal(text), false));
	}

	/**
	 * One renderable line of help. `text` holds the component to draw, which is bold only for
	 * headings, and `heading` tells the renderer which colour constant to use through `color()`.
	 */
	public record Line(Component text, boolean heading) {
		/**
		 * Derived from the flag instead of stored, so a line's colour always agrees with whether
		 * it was created by `heading` or by `body`.
		 */
		public int color() {
			return heading ? HEADING : BODY;
		}
	}
}
