/*
 * Supplies the player-facing strings of the roulette client interface in Spanish or English. The
 * choice is made on every call by asking RuletaClientSettings.english(), and nothing is cached.
 * Flipping that setting therefore changes the very next string any caller asks for, with no reload
 * step. In Spanish mode, colorLabel, colorTitle, challengeSubtitle and challengeLore return text
 * read from the RuletaColor or RuletaDesafio constant itself. In English mode they map the
 * constant through a switch expression to a literal. Challenge names differ: both languages are
 * written out here, so the Spanish name shown never comes from the enum.
 */
package me.obrino.ruletavelkrissafio.client;

import me.obrino.ruletavelkrissafio.RuletaColor;
import me.obrino.ruletavelkrissafio.RuletaDesafio;

/**
 * Textos de la interfaz visual en español o inglés según la configuración
 * local del cliente.
 */
final class RuletaText {
    /**
     * The private constructor keeps this holder of static lookups from being instantiated. It is
     * the only constructor, so even code in the same package cannot create an instance.
     */
    private RuletaText() {
    }

    /** Selecciona el idioma correspondiente al cliente local. */
    static String choose(String spanish, String english) {
        // The setting is read again on every call, which is why all the methods below follow a
        // language change immediately. Both arguments are evaluated before the flag is checked, so
        // any expensive work done to build them happens in either language.
        return RuletaClientSettings.english() ? english : spanish;
    }

    /**
     * Gives the text for the language toggle button, built through choose so it follows the same
     * flag as every other string.
     */
    static String languageButtonLabel() {
        // The label names the language that is currently active, in that language. Spanish mode
        // shows "IDIOMA: ES" and English mode shows "LANGUAGE: EN". It does not name the language
        // the button would switch to.
        return choose("IDIOMA: ES", "LANGUAGE: EN");
    }

    /**
     * Returns the short display name of a roulette color. A null color throws NullPointerException
     * in both branches: in Spanish through the label() call, and in English through the switch on
     * a null enum.
     */
    static String colorLabel(RuletaColor color) {
        // Spanish text lives on the enum constant, so editing a Spanish color name means changing
        // RuletaColor rather than this class.
        if (!RuletaClientSettings.english()) return color.label();
        // This switch expression has no default branch. If a constant is added to RuletaColor,
        // compilation fails here until an English case is written for it, so no color can silently
        // lack a translation.
        return switch (color) {
            case ROJA -> "Red";
            case NARANJA -> "Orange";
            case AMARILLA -> "Yellow";
            case VERDE -> "Green";
            case CIAN -> "Cyan";
            // The English label for MORADA is "Penalty" rather than a color word. Callers that
            // expect every label to name a hue should not rely on that for this constant.
            case MORADA -> "Penalty";
        };
    }

    /**
     * Returns the heading used when a color is announced, taking the same route as colorLabel: the
     * enum supplies the Spanish text, and literals here supply the English.
     */
    static String colorTitle(RuletaColor color) {
        // Spanish titles come from notificationTitle() on the constant. A Spanish title is changed
        // in RuletaColor, while the English counterpart below must be kept in step by hand.
        if (!RuletaClientSettings.english()) return color.notificationTitle();
        // The English titles are all upper case. Any casing the display applies is therefore
        // already built into these literals rather than done by the caller.
        return switch (color) {
            case ROJA -> "NORTHWIND MOMENT";
            case NARANJA -> "DIFFICULTY CHANGE";
            case AMARILLA -> "NEW MOB";
            case VERDE -> "SABLEFOX MOMENT";
            case CIAN -> "DAILY MISSIONS";
            // MORADA maps to "PENALTY" here and to "Penalty" in colorLabel. Title and label for
            // the same constant differ only in case, so a change to one should usually be mirrored
            // in the other.
            case MORADA -> "PENALTY";
        };
    }

    /**
     * Returns the display name of a challenge, held as literals for both languages. A new
     * RuletaDesafio constant needs a case in both switch expressions below, or the class will not
     * compile.
     */
    static String challengeName(RuletaDesafio challenge) {
        // Unlike the other per-constant lookups, the Spanish branch does not call a method on the
        // enum. Renaming a challenge in Spanish therefore means editing this switch, not
        // RuletaDesafio.
        if (!RuletaClientSettings.english()) {
            return switch (challenge) {
                case LLUVIA_METEOROS -> "Lluvia de meteoros";
                case ZOMBIES_ROJOS -> "Persecuci\u00f3n de no muertos";
                case ESQUELETOS_ROJOS -> "Arqueros del osario";
                case ARAÑAS_ROJAS -> "Acecho venenoso";
                case CREEPER_A_QUEMARROPA -> "Creeper a quemarropa";
                case SANGRADO -> "Heridas abiertas";
                case ASCENSO_MORTAL -> "Ascenso mortal";
                case DESCENSO_MORTAL -> "Descenso mortal";
                case INTERCAMBIO_POSICIONES -> "Intercambio de posiciones";
                case VIDA_DESCONOCIDA -> "Vida desconocida";
                // UHC keeps the same text in both languages. Its entry in the English switch must
                // be kept anyway, because an exhaustive switch expression needs every constant
                // listed.
                case UHC -> "UHC";
                case ARANA_TRAMPA -> "Marca abrasadora";
                case LUNA_TRAICIONERA -> "Luna traicionera";
                case HAMBRE_VORAZ -> "Hambre voraz";
                case PESADILLA -> "Pesadilla";
                case DESGASTE_MORADO -> "Pulso marchitante";
                case PUERTA_MORTAL -> "Puertas traicioneras";
                case SALTO_PROHIBIDO -> "Saltos agotadores";
                case SIN_SPRINT -> "Carrera delatora";
                case SIN_COLOCAR_BLOQUES -> "Construcci\u00f3n agotadora";
                case MALDICION_DEL_BOSQUE -> "Maleza explosiva";
                case CAMINATA_LENTA -> "Vientos errantes";
                case MINERIA_LENTA -> "Minas ruidosas";
                case SIN_COMER -> "Comida en mal estado";
                case PORTAL_MORTAL -> "Portales desorientadores";
                case AGUA_PELIGROSA -> "Aguas contaminadas";
                case BOTON_MORTAL -> "Bot\u00f3n catastr\u00f3fico";
                case PUERTAS_MORTALES -> "Puertas de alto riesgo";
                case PLACAS_MORTALES -> "Placas traicioneras";
                case MAGMA_MORTAL -> "Magma poco acogedor";
                case CREEPER_TINTA -> "Creeper Tinta";
                case BOMBA_VOLADORA -> "Bomba Voladora";
                case SIN_DORMIR -> "Noche interminable";
                case SIN_CRAFTEAR -> "Taller sellado";
                case INVENTARIO_PESADO -> "Carga aplastante";
                case MOCHILA_CAOTICA -> "Barra ca\u00f3tica";
                case HERRAMIENTAS_FRAGILES -> "Filo quebradizo";
                case EXPERIENCIA_DRENADA -> "Experiencia robada";
                case PURGA_INVENTARIO -> "Robo de inventario";
                case GRAVEDAD -> "Gravedad caprichosa";
                case MALDICION_DEBILITANTE -> "Mala suerte";
                case CARRERA_AGOTADORA -> "Esprint agotador";
                case SIN_COFRES -> "Contenedores malditos";
                case DROP_NUTRIA -> "Obsequio de la nutria";
                case REGALO_TOTEMS -> "Amparo de t\u00f3tems";
                case VELOCIDAD_VERDE -> "Viento a favor";
                case SALTO_ALTO -> "Salto de gigante";
                case REGENERACION -> "Aliento vital";
                case VISION_NOCTURNA -> "Ojos de la noche";
                case LLUVIA_PAN -> "Lluvia de pan";
                case LLUVIA_EXPERIENCIA -> "Lluvia de experiencia";
                case BRILLO -> "Resplandor compartido";
                case LLUVIA_FLORES -> "Fortuna floreciente";
                case ESCUDO_VERDE -> "Barrera vital";
                case FUERZA_VERDE -> "Furia dorada";
                case RESISTENCIA_VERDE -> "Piel de acero";
                case MANOS_DE_ORO -> "Manos de oro";
                case BENDICION_MAR -> "Bendici\u00f3n del mar";
                case TORMENTA -> "Tormenta fulminante";
                case RADIACION -> "Sol abrasador";
                case SAQUEADORES_GLOBALES -> "Patrulla de saqueadores";
                case BRUJAS_GLOBALES -> "Aquelarre invasor";
                case LENTITUD_GLOBAL -> "Oleada de lentitud";
                case VENENO_GLOBAL -> "Nube t\u00f3xica";
                case VIENTO_GLOBAL -> "R\u00e1fagas cruzadas";
                case PHANTOMS_GLOBALES -> "Ronda de phantoms";
                case YUNQUE -> "Lluvia de yunques";
                case GRAVEDAD_GLOBAL -> "Pulso gravitatorio";
                case MISION_CAZA -> "Cacer\u00eda diaria";
                case MISION_MINERIA -> "Miner\u00eda diaria";
                case MISION_MADERA -> "Recolecci\u00f3n diaria";
                case MISION_CULTIVO -> "Cosecha diaria";
                case MISION_ANIMALES -> "Cacer\u00eda de animales";
                case VINDICADOR -> "Cazadores vindicadores";
                case CREEPER_CARGADO -> "Descarga explosiva";
                case OSCURIDAD_MORADA -> "Manto de oscuridad";
                case TELETRANSPORTE -> "Brecha errante";
                case POCION_RUSA -> "Ruleta de pociones";
                case FATIGA_MORADA -> "Mareo arcano";
                case EXPLOSIONES_MORADAS -> "Emboscada del End";
                case CAZA_MORADA -> "Cacer\u00eda de phantoms alfa";
                case BLAZES_MORADOS -> "Cacer\u00eda \u00edgnea";
                case POZO_MORTAL -> "Trampa de magma y telara\u00f1as";
                case CARCEL_BEDROCK -> "C\u00e1rcel de Bedrock";
                case SIN_SALTAR -> "Sin saltar";
                case SIN_CORRER -> "Sin correr";
                // SIN_USAR_OBJETOS is the last Spanish case. The list mirrors the English one
                // below constant for constant, which keeps the two easy to compare when a
                // challenge is added.
                case SIN_USAR_OBJETOS -> "Manos atadas";
            };
        }
        // Reached only when the English flag is set. The early return above means the Spanish
        // switch is never evaluated in English mode.
        return switch (challenge) {
            case LLUVIA_METEOROS -> "Meteor Shower";
            case ZOMBIES_ROJOS -> "Undead Pursuit";
            case ESQUELETOS_ROJOS -> "Bone Marksmen";
            case ARAÑAS_ROJAS -> "Venomous Stalkers";
            case CREEPER_A_QUEMARROPA -> "Point-Blank Creepers";
            case SANGRADO -> "Open Wounds";
            case ASCENSO_MORTAL -> "Deadly Ascent";
            case DESCENSO_MORTAL -> "Deadly Descent";
            case INTERCAMBIO_POSICIONES -> "Shuffled Positions";
            case VIDA_DESCONOCIDA -> "Unknown Health";
            // Each English case sits in the same order as its Spanish partner above. That order is
            // kept by hand, since the switch expression would accept any order.
            case UHC -> "UHC";
            case ARANA_TRAMPA -> "Burning Mark";
            case LUNA_TRAICIONERA -> "Treacherous Moon";
            case HAMBRE_VORAZ -> "Ravenous Hunger";
            case PESADILLA -> "Nightmare";
            case DESGASTE_MORADO -> "Withering Pulse";
            case PUERTA_MORTAL -> "Treacherous Doors";
            case SALTO_PROHIBIDO -> "Exhausting Jumps";
            case SIN_SPRINT -> "Revealing Sprint";
            case SIN_COLOCAR_BLOQUES -> "Builder's Burden";
            case MALDICION_DEL_BOSQUE -> "Explosive Undergrowth";
            case CAMINATA_LENTA -> "Wandering Gusts";
            case MINERIA_LENTA -> "Noisy Mining";
            case SIN_COMER -> "Spoiled Food";
            case PORTAL_MORTAL -> "Disorienting Portals";
            case AGUA_PELIGROSA -> "Tainted Waters";
            case BOTON_MORTAL -> "Catastrophic Button";
            case PUERTAS_MORTALES -> "High-Risk Doors";
            case PLACAS_MORTALES -> "Treacherous Pressure Plates";
            case MAGMA_MORTAL -> "Unwelcoming Magma";
            case CREEPER_TINTA -> "Ink Creeper";
            case BOMBA_VOLADORA -> "Flying Bomb";
            case SIN_DORMIR -> "Sleepless Night";
            case SIN_CRAFTEAR -> "Sealed Workshop";
            case INVENTARIO_PESADO -> "Crushing Load";
            case MOCHILA_CAOTICA -> "Hotbar Havoc";
            case HERRAMIENTAS_FRAGILES -> "Brittle Tools";
            case EXPERIENCIA_DRENADA -> "Stolen Experience";
            case PURGA_INVENTARIO -> "Inventory Heist";
            case GRAVEDAD -> "Erratic Gravity";
            case MALDICION_DEBILITANTE -> "Bad Luck";
            case CARRERA_AGOTADORA -> "Exhausting Sprint";
            case SIN_COFRES -> "Cursed Containers";
            case DROP_NUTRIA -> "Otter's Care Package";
            case REGALO_TOTEMS -> "Totem's Embrace";
            case VELOCIDAD_VERDE -> "Tailwind";
            case SALTO_ALTO -> "Giant's Leap";
            case REGENERACION -> "Vital Breath";
            case VISION_NOCTURNA -> "Eyes of the Night";
            case LLUVIA_PAN -> "Bread Rain";
            case LLUVIA_EXPERIENCIA -> "Experience Bottle Rain";
            case BRILLO -> "Shared Radiance";
            case LLUVIA_FLORES -> "Blooming Fortune";
            case ESCUDO_VERDE -> "Vital Ward";
            case FUERZA_VERDE -> "Golden Fury";
            case RESISTENCIA_VERDE -> "Steel Skin";
            case MANOS_DE_ORO -> "Golden Hands";
            case BENDICION_MAR -> "Sea's Blessing";
            case TORMENTA -> "Thunderhead";
            case RADIACION -> "Scorching Sun";
            case SAQUEADORES_GLOBALES -> "Pillager Raiders";
            case BRUJAS_GLOBALES -> "Witch Coven";
            case LENTITUD_GLOBAL -> "Sluggish Wave";
            case VENENO_GLOBAL -> "Toxic Cloud";
            case VIENTO_GLOBAL -> "Crosswinds";
            case PHANTOMS_GLOBALES -> "Phantom Rounds";
            case YUNQUE -> "Anvil Downpour";
            case GRAVEDAD_GLOBAL -> "Gravity Pulse";
            case MISION_CAZA -> "Daily Hunt";
            case MISION_MINERIA -> "Daily Mining";
            case MISION_MADERA -> "Daily Logging";
            case MISION_CULTIVO -> "Daily Harvest";
            case MISION_ANIMALES -> "Animal Hunt";
            case VINDICADOR -> "Vindicator Stalkers";
            case CREEPER_CARGADO -> "Explosive Descent";
            case OSCURIDAD_MORADA -> "Veil of Darkness";
            case TELETRANSPORTE -> "Wandering Rift";
            case POCION_RUSA -> "Potion Roulette";
            case FATIGA_MORADA -> "Arcane Vertigo";
            case EXPLOSIONES_MORADAS -> "Ender Ambush";
            case CAZA_MORADA -> "Alpha Phantom Hunt";
            case BLAZES_MORADOS -> "Blazing Pursuit";
            case POZO_MORTAL -> "Magma-Web Trap";
            case CARCEL_BEDROCK -> "Bedrock Prison";
            case SIN_SALTAR -> "No Jumping";
            case SIN_CORRER -> "No Sprinting";
            case SIN_USAR_OBJETOS -> "Hands Tied";
        };
    }

    /**
     * Returns the one-line explanation of a challenge. In Spanish it reads subtitle() from the
     * enum constant; in English it uses the literals below. A null challenge throws
     * NullPointerException in either language.
     */
    static String challengeSubtitle(RuletaDesafio challenge) {
        // Spanish subtitles live on RuletaDesafio, so a wording change to a Spanish subtitle and
        // its English counterpart here must be made in two separate places.
        if (!RuletaClientSettings.english()) return challenge.subtitle();
        // Exhaustive over RuletaDesafio with no default branch. A constant added to the enum
        // breaks compilation here until it receives an English subtitle.
        return switch (challenge) {
            case LLUVIA_METEOROS -> "A meteor shower will devastate the world. Reach the bunker before time runs out!";
            case ZOMBIES_ROJOS -> "A horde of zombies will hunt you!";
            case ESQUELETOS_ROJOS -> "Hostile archers will attack from afar!";
            case ARAÑAS_ROJAS -> "Venomous spiders will stalk you!";
            case CREEPER_A_QUEMARROPA -> "Charged Creepers with 1 health point will appear right beside you!";
            case SANGRADO -> "Mob attacks will make you bleed!";
            case ASCENSO_MORTAL -> "Reach Y=250, or your dimension's upper limit, before the world catches up!";
            case DESCENSO_MORTAL -> "Reach Y=-1 or below to survive!";
            case INTERCAMBIO_POSICIONES -> "Everyone's position will be randomly shuffled again and again!";
            case VIDA_DESCONOCIDA -> "You will not see your health; your hearts will show a question mark!";
            case UHC -> "Natural health regeneration is disabled! Only instant health potions can heal you.";
            case ARANA_TRAMPA -> "Mob attacks will set you ablaze!";
            case LUNA_TRAICIONERA -> "The first player to look directly at the moon will die!";
            case HAMBRE_VORAZ -> "A ravenous hunger will devour your reserves!";
            case PESADILLA -> "A dark nightmare will seize the group!";
            case DESGASTE_MORADO -> "Your health will drain even without taking hits!";
            case PUERTA_MORTAL -> "Opening doors may briefly weaken you!";
            case SALTO_PROHIBIDO -> "Jumping will consume extra hunger!";
            case SIN_SPRINT -> "Sprinting for a while may attract a zombie!";
            case SIN_COLOCAR_BLOQUES -> "Building will use up some of your energy!";
            case MALDICION_DEL_BOSQUE -> "Vegetation will hide an explosive threat!";
            case CAMINATA_LENTA -> "Sudden gusts may shove you while exploring!";
            case MINERIA_LENTA -> "Mining stone may attract silverfish!";
            case SIN_COMER -> "Food may be spoiled and cause a brief negative effect!";
            case PORTAL_MORTAL -> "Traveling through a portal may disorient you!";
            case AGUA_PELIGROSA -> "Murky waters will make every stroke a risk!";
            // The damage figure is written out in the text itself, as are the similar figures on
            // the next three cases. Nothing here reads the value the game actually applies, so if
            // that value changes, these literals must be edited by hand.
            case BOTON_MORTAL -> "Pressing a button deals 1,000,000,000 damage!";
            case PUERTAS_MORTALES -> "Opening a door deals 1,000,000,000 damage!";
            case PLACAS_MORTALES -> "Stepping on a pressure plate deals 1,000,000,000 damage!";
            case MAGMA_MORTAL -> "Stepping on a magma block deals 1,000,000,000 damage!";
            case CREEPER_TINTA -> "The Ink Creeper has joined the world! Its explosion stains your screen.";
            case BOMBA_VOLADORA -> "A flying bomb hunts players. Mash SPACE to throw it away before it explodes!";
            case SIN_DORMIR -> "Beds will refuse to give you rest!";
            case SIN_CRAFTEAR -> "A strange force will disable crafting tables!";
            case INVENTARIO_PESADO -> "A packed backpack will hinder your movement!";
            case MOCHILA_CAOTICA -> "The contents of your hotbar will change places!";
            case HERRAMIENTAS_FRAGILES -> "Your tools will wear down with use!";
            case EXPERIENCIA_DRENADA -> "Your experience will slowly disappear!";
            case PURGA_INVENTARIO -> "Some items will vanish from your inventory!";
            case GRAVEDAD -> "Gravity will alter your jumps!";
            case MALDICION_DEBILITANTE -> "Bad luck will affect the loot you find!";
            case CARRERA_AGOTADORA -> "Sprinting will drain your strength!";
            case SIN_COFRES -> "Opening containers may cause a brief negative effect!";
            case DROP_NUTRIA -> "Unexpected help will arrive for the group!";
            case REGALO_TOTEMS -> "A Totem of Undying will protect every player!";
            case VELOCIDAD_VERDE -> "A surge of energy will quicken everyone's pace!";
            case SALTO_ALTO -> "An extraordinary boost will lift your jumps!";
            case REGENERACION -> "A life force will heal the group!";
            case VISION_NOCTURNA -> "Darkness will no longer hide your surroundings!";
            case LLUVIA_PAN -> "Bread will fall as an unexpected supply!";
            case LLUVIA_EXPERIENCIA -> "Experience bottles will descend from above!";
            case BRILLO -> "A glow will reveal everyone's position!";
            case LLUVIA_FLORES -> "Fortune will smile upon the group!";
            case ESCUDO_VERDE -> "A protective barrier will strengthen the group!";
            case FUERZA_VERDE -> "A golden fury will empower your strikes!";
            case RESISTENCIA_VERDE -> "Steel skin will cushion every blow!";
            case MANOS_DE_ORO -> "Your hands will work at full speed!";
            case BENDICION_MAR -> "The sea will welcome you with open arms!";
            case TORMENTA -> "A storm will strike near the players!";
            case RADIACION -> "Sunlight will become a scorching threat!";
            case SAQUEADORES_GLOBALES -> "Armed Pillagers will appear to attack players!";
            case BRUJAS_GLOBALES -> "Witches will set out to hunt players!";
            case LENTITUD_GLOBAL -> "A wave of Slowness will affect the whole server!";
            case VENENO_GLOBAL -> "A toxic cloud will spread among the players!";
            case VIENTO_GLOBAL -> "Gusts of wind will shove the players around!";
            case PHANTOMS_GLOBALES -> "Phantoms will circle overhead!";
            case YUNQUE -> "Anvils will fall near the players!";
            case GRAVEDAD_GLOBAL -> "Gravity will shift and lift the players!";
            // The mission targets in this case and the next four (25, 32, 128, 64 and 20) are
            // plain text. They stay as written even if the counting elsewhere uses other numbers,
            // so they must be updated alongside any change to a mission goal.
            case MISION_CAZA -> "Defeat 25 hostile creatures to complete today's mission.";
            case MISION_MINERIA -> "Mine 32 ore blocks to complete today's mission.";
            case MISION_MADERA -> "Gather 128 logs to complete today's mission.";
            case MISION_CULTIVO -> "Harvest 64 crops to complete today's mission.";
            case MISION_ANIMALES -> "Defeat 20 passive creatures to complete today's mission.";
            case VINDICADOR -> "Armed Vindicators will hunt you!";
            case CREEPER_CARGADO -> "Electrified Creepers will fall from the sky!";
            case OSCURIDAD_MORADA -> "Darkness will hide the threats around you!";
            case TELETRANSPORTE -> "A spatial rift will take you to a random place!";
            case POCION_RUSA -> "An unpredictable potion will affect you!";
            case FATIGA_MORADA -> "Dizziness will distort the world before your eyes!";
            case EXPLOSIONES_MORADAS -> "Hostile Endermen will emerge around you!";
            case CAZA_MORADA -> "Phantoms will dive from the sky to attack!";
            case BLAZES_MORADOS -> "Hostile Blazes will pursue you!";
            case POZO_MORTAL -> "Magma and cobwebs will block your path!";
            // This case and the next two mention the penalty's duration without giving a number.
            // Changing how long a penalty lasts therefore needs no edit to these strings.
            case CARCEL_BEDROCK -> "You will be locked inside a bedrock cell for the penalty's duration!";
            case SIN_SALTAR -> "You will not be able to jump for the penalty's duration!";
            case SIN_CORRER -> "You will not be able to sprint for the penalty's duration!";
            case SIN_USAR_OBJETOS -> "You will not be able to use items or interact with blocks!";
        };
    }

    /**
     * Returns the longer flavor line for a challenge. It follows the same pattern as
     * challengeSubtitle: lore() from the enum in Spanish, and literals here in English.
     */
    static String challengeLore(RuletaDesafio challenge) {
        // In Spanish mode this returns whatever RuletaDesafio.lore() holds, so the English lines
        // below are not translated from any text in this class and can drift from it without any
        // check.
        if (!RuletaClientSettings.english()) return challenge.lore();
        // Exhaustive over RuletaDesafio with no default branch, like the other challenge switches.
        // All three challenge switches, for name, subtitle and lore, must gain a case together
        // whenever a constant is added.
        return switch (challenge) {
            // This lore states that the bunker's coordinates are announced in chat. The text only
            // describes that behavior, and nothing in this class sends such a message.
            case LLUVIA_METEOROS -> "The bunker is safe from impacts; its coordinates are announced in chat.";
            case ZOMBIES_ROJOS -> "Heavy footsteps rumble closer, and they never seem to stop.";
            case ESQUELETOS_ROJOS -> "Arrows whistle from afar, turning every open space into a threat.";
            case ARAÑAS_ROJAS -> "Glowing eyes move in the dark before their owners leap.";
            case CREEPER_A_QUEMARROPA -> "A flash precedes an explosive creature appearing at point-blank range.";
            case SANGRADO -> "Enemy blows reopen wounds that refuse to close.";
            case ASCENSO_MORTAL -> "The sky is your only escape as the ground punishes those left behind.";
            case DESCENSO_MORTAL -> "Your only escape lies in the deepest reaches of the world.";
            case INTERCAMBIO_POSICIONES -> "No one knows where they will appear when the next shuffle comes.";
            case VIDA_DESCONOCIDA -> "Your actual health is unchanged; you must survive without knowing it.";
            case UHC -> "Food will not restore your health; manage your resources and save your potions.";
            case ARANA_TRAMPA -> "Every enemy hit leaves a burning mark that quickly catches fire.";
            case LUNA_TRAICIONERA -> "The moon watches in silence; meeting its gaze seals your fate.";
            case HAMBRE_VORAZ -> "Your stomach empties at a terrifying pace.";
            case PESADILLA -> "Darkness closes in and your steps grow heavy.";
            case DESGASTE_MORADO -> "An invisible toxin weakens your body from within.";
            case PUERTA_MORTAL -> "Opening a door may leave you weakened for a moment.";
            case SALTO_PROHIBIDO -> "Every jump uses a little extra hunger.";
            case SIN_SPRINT -> "Run for too long and a zombie may find you.";
            case SIN_COLOCAR_BLOQUES -> "Placing blocks slightly increases your exhaustion.";
            case MALDICION_DEL_BOSQUE -> "Something explosive is hiding among the leaves and grass.";
            case CAMINATA_LENTA -> "Unexpected gusts may throw you off course.";
            case MINERIA_LENTA -> "The sound of your tools may wake silverfish.";
            case SIN_COMER -> "Eating may inflict a brief negative effect.";
            case PORTAL_MORTAL -> "Travel between dimensions may leave you dizzy.";
            case AGUA_PELIGROSA -> "Murky water wears you down and wounds you as you swim.";
            case BOTON_MORTAL -> "Pressing a button has slightly disproportionate consequences.";
            case PUERTAS_MORTALES -> "Opening a door has never been such a bad idea.";
            case PLACAS_MORTALES -> "Every step might become a very brief story.";
            case MAGMA_MORTAL -> "Magma is no longer exactly a welcoming floor.";
            case CREEPER_TINTA -> "A dark creeper whose explosion splashes black ink across nearby players' screens.";
            case BOMBA_VOLADORA -> "A flying bomb latches onto you, drains your health, and explodes if you do not throw it off in time.";
            case SIN_DORMIR -> "Beds turn unsettling and refuse to give you rest.";
            case SIN_CRAFTEAR -> "An unseen force renders crafting tables useless.";
            case INVENTARIO_PESADO -> "A packed backpack makes every step a struggle.";
            case MOCHILA_CAOTICA -> "Your items shift around and your hotbar falls into disarray.";
            case HERRAMIENTAS_FRAGILES -> "Your tools wear down at an alarming rate.";
            case EXPERIENCIA_DRENADA -> "Small pieces of your experience vanish without a trace.";
            case PURGA_INVENTARIO -> "An item disappears from your pack right before your eyes.";
            case GRAVEDAD -> "Every jump answers to a gravity that has a mind of its own.";
            case MALDICION_DEBILITANTE -> "Bad fortune stands between you and the finest loot.";
            case CARRERA_AGOTADORA -> "Sprinting drains your strength.";
            case SIN_COFRES -> "Chests remain usable, but opening one may bring bad luck.";
            case DROP_NUTRIA -> "A traveling otter arrives with remedies and golden apples.";
            case REGALO_TOTEMS -> "A protective totem awaits every adventurer.";
            case VELOCIDAD_VERDE -> "A surge of energy quickens everyone's pace.";
            case SALTO_ALTO -> "An extraordinary boost lifts your jumps.";
            case REGENERACION -> "A life-giving force gradually mends the group's wounds.";
            case VISION_NOCTURNA -> "Darkness can no longer hide what surrounds you.";
            case LLUVIA_PAN -> "Fresh bread falls from the sky as an unexpected supply drop.";
            case LLUVIA_EXPERIENCIA -> "Glowing experience bottles drift down from above.";
            case BRILLO -> "A radiance reveals everyone's position, even in the dark.";
            case LLUVIA_FLORES -> "Fortune smiles, and every find seems a little better.";
            case ESCUDO_VERDE -> "A protective barrier strengthens the group.";
            case FUERZA_VERDE -> "A golden fury surges through your arms and empowers every attack.";
            case RESISTENCIA_VERDE -> "Your skin hardens and hits hurt far less.";
            case MANOS_DE_ORO -> "Mining and chopping become much faster.";
            case BENDICION_MAR -> "You breathe underwater and swim like a dolphin.";
            case TORMENTA -> "Dark clouds swallow the sky as lightning strikes near the players.";
            case RADIACION -> "Under the sun, exposure becomes a scorching threat.";
            case SAQUEADORES_GLOBALES -> "Pillager patrols roam the world in search of their next targets.";
            case BRUJAS_GLOBALES -> "Witches brew their potions and set out to hunt players.";
            case LENTITUD_GLOBAL -> "An invisible wave makes everyone's movements feel heavy.";
            case VENENO_GLOBAL -> "A toxic cloud spreads and poisons everyone it reaches.";
            case VIENTO_GLOBAL -> "Sudden gusts of wind shove the players around.";
            case PHANTOMS_GLOBALES -> "Regular Phantoms circle overhead, waiting for an opening.";
            case YUNQUE -> "A whistle from above warns of an anvil's fall.";
            case GRAVEDAD_GLOBAL -> "A gravitational pulse lifts everyone off the ground.";
            case MISION_CAZA -> "The goal is shared, but progress and loot are tracked for each player.";
            case MISION_MINERIA -> "Ores from any dimension count; each player's progress is separate.";
            case MISION_MADERA -> "Break logs to progress; each player earns a shulker upon completion.";
            case MISION_CULTIVO -> "Break crop blocks to progress; each player earns a shulker upon completion.";
            case MISION_ANIMALES -> "Defeat passive creatures to progress; each player's reward is earned separately.";
            case VINDICADOR -> "Axe-wielding Vindicators close in and corner you.";
            case CREEPER_CARGADO -> "A lightning-charged Creeper drops from the sky in a burst of sparks.";
            case OSCURIDAD_MORADA -> "The light vanishes, leaving threats hidden in plain sight.";
            case TELETRANSPORTE -> "A spatial rift tears you away and leaves you somewhere else.";
            case POCION_RUSA -> "An unpredictable brew decides which effect you'll face.";
            case FATIGA_MORADA -> "Waves of dizziness twist the world before your eyes.";
            case EXPLOSIONES_MORADAS -> "Hostile Endermen suddenly materialize all around you.";
            case CAZA_MORADA -> "Phantoms dive from the sky to strike.";
            case BLAZES_MORADOS -> "Blazing creatures hunt you and turn the air itself into danger.";
            case POZO_MORTAL -> "Magma erupts beneath you as cobwebs seal off the escape.";
            // The lore here and on the next three cases describes what the server does during a
            // penalty. Keeping these lines accurate depends on that server logic, which this class
            // neither calls nor checks.
            case CARCEL_BEDROCK -> "The temporary cell is removed automatically when the penalty ends.";
            case SIN_SALTAR -> "The server cancels your jumps while the punishment is active.";
            case SIN_CORRER -> "The server cancels your sprint while the punishment is active.";
            case SIN_USAR_OBJETOS -> "Item use and block interactions are blocked until the timer expires.";
        };
    }

    /**
     * Exists as a separate entry point with the same result as challengeSubtitle for every
     * constant and language. Callers asking for a description and callers asking for a subtitle
     * therefore always see identical text, and they would need separate strings here to diverge.
     */
    static String challengeDescription(RuletaDesafio challenge) {
        // Usa el subtítulo corto como descripción.
        return challengeSubtitle(challenge);
    }
}
