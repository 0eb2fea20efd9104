package com.dalnonix.dashdow.telegram.lite.service;

import com.dalnonix.dashdow.telegram.service.AbstractTelegramService;

/**
 * Floating head and popup windows manager
 * use AbstractTelegramService methods
 *
 */
public class TelegramService extends AbstractTelegramService {
}
